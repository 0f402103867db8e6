package GalnoVex;

import java.sql.Statement;

/**
 * Creates the status table: one row per replicated table with its last modified and run times,
 * status letter and info text.
 */
class StatusTableSetup {
   static void createTable(DbConnection connection, TableInfo table, boolean ifNotExists) throws Exception {
      try (Statement st = connection.getConnection().createStatement()) {
         st.executeUpdate("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + table.getFullName()
               + " (TableName VARCHAR(250), LastModTime TIMESTAMP, LastRunTime TIMESTAMP, Status VARCHAR(1), Info VARCHAR(4000))");
      }
   }
}
