/*
 * Wraps a row cursor and its connection as a JDBC ResultSet, leaving row access to the inherited
 * CursorResultSet.
 */
package cdata.jdbc.azuredevops;

import GalnoVex.CursorResultSet;
import GalnoVex.AbstractRowCursor;
import GalnoVex.DriverConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AzureDevOpsSPResultSet extends CursorResultSet implements ResultSet {
  /**
   * Package-private, so only code in this package can build one.
   */
  AzureDevOpsSPResultSet(AbstractRowCursor cursor, DriverConnection connection) throws SQLException {
    super(cursor, connection); 
  } 
}
