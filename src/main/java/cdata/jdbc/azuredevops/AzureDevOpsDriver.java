/*
 * Registers one instance with DriverManager when the class loads, then turns a matching URL into
 * an AzureDevOpsConnection. The text after the prefix is split on semicolons into Name=Value
 * settings, and the caller's Properties are set after them into the same Row. A URL with any other
 * prefix is declined, so DriverManager moves on to other drivers.
 */
package cdata.jdbc.azuredevops;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import GalnoVex.Row;

/**
 * The JDBC driver: it takes URLs of the form jdbc:azuredevops:Name=Value;Name=Value;... whose
 * pairs, with the given properties, are the connection settings (Organization, URL, ProjectId,
 * ...).
 */
public class AzureDevOpsDriver implements Driver {
	private static final String PREFIX = "jdbc:azuredevops:";

	static {
		try {
			// Registering in the static initializer means loading the class is enough for
			// DriverManager.getConnection to find the driver; a failure aborts class
			// initialization.
			DriverManager.registerDriver(new AzureDevOpsDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null rather than throwing is how a Driver tells DriverManager that the URL is
		// not its own.
		if (!acceptsURL(url))
			return null;
		Row settings = new Row();
		for (String pair : url.substring(PREFIX.length()).split(";"))
			if (pair.indexOf('=') > 0)
				settings.set(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
		// Properties are set after the URL pairs, so for a name in both, the Properties value is
		// the one set last.
		if (info != null)
			for (String name : info.stringPropertyNames())
				settings.set(name, info.getProperty(name));
		return new AzureDevOpsConnection(settings);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("The driver logs through its Logfile setting.");
	}
}
