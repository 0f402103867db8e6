package GalnoVex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A kind of replication status table in a destination database: one row per replicated table,
 * and the fields a status row offers.
 */
abstract class StatusTable {
   private static final Pattern PARAMETER = Pattern.compile("@\\w+");

   public abstract boolean matchesStatusTable();

   public abstract boolean matchesColumns(Column[] columns);

   public abstract StatusTable create(Replication source, DbConnection connection, TableInfo database, SchemaInfo schema);

   public abstract void createTable() throws Exception;

   public abstract StatusRow queryRow(Query query, String fieldName, String fieldValue) throws Exception;

   public abstract Object getFieldValue(String fieldName, StatusRow replicateRow) throws Exception;

   /**
    * Whether every expected column is among the actual ones, by name without case.
    */
   protected static boolean columnsMatch(Column[] expected, Column[] actual) {
      for (Column e : expected) {
         boolean found = false;
         for (Column a : actual) {
            found |= e.getName().equalsIgnoreCase(a.getName());
         }
         if (!found) {
            return false;
         }
      }
      return true;
   }

   /**
    * The column names joined by ", ", as a SELECT list.
    */
   protected static String columnList(Column[] columns) {
      List<String> names = new ArrayList<>();
      for (Column c : columns) {
         names.add(c.getName());
      }
      return String.join(", ", names);
   }

   /**
    * Runs the SQL with each @name bound as a JDBC parameter from pars, and gives the values of the
    * first row, or null when there is none.
    */
   protected Object[] fetchRow(DbConnection connection, String sql, SqlParameters pars) throws Exception {
      List<SqlParameter> bound = new ArrayList<>();
      Matcher m = PARAMETER.matcher(sql);
      while (m.find()) {
         bound.add(pars.get(m.group()));
      }
      try (PreparedStatement ps = connection.getConnection().prepareStatement(m.replaceAll("?"))) {
         for (int i = 0; i < bound.size(); i++) {
            ps.setObject(i + 1, bound.get(i).getValue(), bound.get(i).getType());
         }
         try (ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
               return null;
            }
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
               row[i] = rs.getObject(i + 1);
            }
            return row;
         }
      }
   }
}
