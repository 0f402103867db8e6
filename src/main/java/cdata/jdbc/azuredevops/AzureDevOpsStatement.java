package cdata.jdbc.azuredevops;

import GalnoVex.cgc;
import GalnoVex.tfc;

import java.sql.SQLException;
import java.sql.Statement;

public class AzureDevOpsStatement extends cgc implements Statement {
  public AzureDevOpsStatement(tfc connection, int version, int size, int mode) throws SQLException {
    // Always passes a fixed 2 first; callers choose only version, size and mode.
    super(connection, 2, version, size, mode);
  } 
}
