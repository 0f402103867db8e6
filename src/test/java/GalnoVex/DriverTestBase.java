/*
 * Shared base for driver tests: one service is started before a class's tests and stopped after
 * them. Connections reach it through DriverManager with a URL holding the organization and the
 * service's address. rows executes one statement and flattens its result set to strings, so tests
 * can compare whole results as lists.
 */
package GalnoVex;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.AzureDevOpsStandIn;

/**
 * Runs statements through DriverManager against the Azure DevOps stand-in.
 */
abstract class DriverTestBase {
	static AzureDevOpsStandIn service;

	@BeforeAll
	static void startService() throws IOException {
		service = AzureDevOpsStandIn.start();
	}

	@AfterAll
	static void stopService() {
		service.stop();
	}

	static Connection connect(String settings) throws SQLException {
		// Settings are appended after a ';'. An empty string leaves a trailing ';', whose empty
		// piece the driver skips.
		return DriverManager.getConnection("jdbc:azuredevops:Organization=myorg;URL=" + service.url() + ";" + settings);
	}

	/**
	 * The rows of a statement, each its values joined by "|".
	 */
	static List<String> rows(String sql) throws SQLException {
		// Each call opens and closes its own connection, so nothing carries over between calls;
		// tests that need one connection for several statements use the two-argument form.
		try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
			return rows(statement, sql);
		}
	}

	static List<String> rows(Statement statement, String sql) throws SQLException {
		// The statement must produce a result set, since getResultSet's value is read with no null
		// check.
		statement.execute(sql);
		ResultSet rs = statement.getResultSet();
		List<String> rows = new ArrayList<>();
		while (rs.next()) {
			List<String> values = new ArrayList<>();
			// Column indexes are 1-based. A SQL NULL becomes the text "null" in the joined row, so
			// an empty field between two bars is an empty string, not NULL.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				values.add(rs.getString(i));
			rows.add(String.join("|", values));
		}
		return rows;
	}
}
