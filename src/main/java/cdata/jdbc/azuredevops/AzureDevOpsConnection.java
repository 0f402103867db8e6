/*
 * Builds this driver's JDBC objects on top of DriverConnection. The Row of settings that
 * AzureDevOpsDriver.connect assembles goes straight to the base constructor. Statements keep the
 * type, concurrency and holdability they were asked for, and a row cursor handed to
 * createResultSet comes back as an AzureDevOpsSPResultSet tied to this connection.
 */
package cdata.jdbc.azuredevops;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import GalnoVex.AbstractRowCursor;
import GalnoVex.Row;
import GalnoVex.DriverConnection;

/**
 * The driver's connection: it makes the driver's statements and result sets.
 */
class AzureDevOpsConnection extends DriverConnection {
	AzureDevOpsConnection(Row settings) {
		super(settings);
	}

	@Override
	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		return new AzureDevOpsStatement(this, type, concurrency, holdability);
	}

	@Override
	protected ResultSet createResultSet(AbstractRowCursor cursor) throws SQLException {
		return new AzureDevOpsSPResultSet(cursor, this);
	}
}
