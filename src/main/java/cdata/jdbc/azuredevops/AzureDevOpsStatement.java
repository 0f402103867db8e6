package cdata.jdbc.azuredevops;

import GalnoVex.DriverStatement;
import GalnoVex.DriverConnection;

import java.sql.SQLException;
import java.sql.Statement;

public class AzureDevOpsStatement extends DriverStatement implements Statement {
  public AzureDevOpsStatement(DriverConnection connection, int type, int concurrency, int holdability) throws SQLException {
    // Always passes a fixed 2 first; callers choose only type, concurrency and holdability.
    super(connection, 2, type, concurrency, holdability);
  } 
}
