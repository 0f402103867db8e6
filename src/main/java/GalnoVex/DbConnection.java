package GalnoVex;

import java.sql.Connection;

/**
 * A connection to a destination database.
 */
class DbConnection {
   private final Connection connection;

   DbConnection(Connection connection) {
      this.connection = connection;
   }

   Connection getConnection() {
      return connection;
   }
}
