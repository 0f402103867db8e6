package cdata.jdbc.azuredevops;

import GalnoVex.bgc;
import GalnoVex.AbstractRowCursor;
import GalnoVex.tfc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Package-private constructor, so only classes in cdata.jdbc.azuredevops can create instances.
 */
public class AzureDevOpsSPResultSet extends bgc implements ResultSet {
  AzureDevOpsSPResultSet(AbstractRowCursor connection, tfc config) throws SQLException {
    super(connection, config); 
  } 
}
