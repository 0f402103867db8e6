/*
 * Keeps replication progress in a database table with one row per replicated table, holding
 * TableName, LastModTime, LastRunTime, Status and Info. create returns an instance bound to a
 * replication, a connection and a table location. queryRow loads the row for a query's table.
 * getFieldValue answers each field either from that row's values or from the replication and query
 * themselves.
 */
package GalnoVex;

import java.sql.Types;

class ReplicationStatusTable extends StatusTable {
   private static Column[] COLUMNS;
   private Replication source;
   private DbConnection connection;
   private TableInfo database;
   private SchemaInfo schema;

   @Override
   public boolean matchesStatusTable() {
      // True whenever the globally current status table is of this class, regardless of this
      // instance's state.
      return StatusTables.getCurrent() instanceof ReplicationStatusTable;
   }

   @Override
   public boolean matchesColumns(Column[] columns) {
      return columnsMatch(COLUMNS, columns);
   }

   @Override
   public StatusTable create(Replication source, DbConnection connection, TableInfo database, SchemaInfo schema) {
      // A new instance is returned; the receiver serves only as a factory, and its own fields are
      // left unchanged.
      ReplicationStatusTable t = new ReplicationStatusTable();
      t.source = source;
      t.connection = connection;
      t.database = database;
      t.schema = schema;
      return t;
   }

   @Override
   public void createTable() throws Exception {
      StatusTableSetup.createTable(this.connection, this.database, false);
   }

   @Override
   public StatusRow queryRow(Query query, String fieldName, String fieldValue) throws Exception {
      // The row is looked up by the query's table name, bound as VARCHAR. A missing row
      // yields null.
      String sql = Utils.format("SELECT {0} FROM {1} WHERE TableName = @p1", new String[]{columnList(COLUMNS), this.database.getFullName()});
      SqlParameters pars = new SqlParameters();
      pars.add(new SqlParameter("@p1", Types.VARCHAR, query.getTable().getName()));
      Object[] row = this.fetchRow(this.connection, sql, pars);
      StatusRow replicateRow = null;
      if (row != null) {
         // The row keeps a link to this table and to the query, which getFieldValue uses for the
         // query-derived fields.
         replicateRow = new StatusRow(COLUMNS, row);
         replicateRow.setStatusTable(this);
         replicateRow.setQuery(query);
      }

      return replicateRow;
   }

   @Override
   public Object getFieldValue(String fieldName, StatusRow replicateRow) throws Exception {
      // _id is composed from the query's replicate id and the source and destination names; it is
      // not read from the stored row.
      if (fieldName.equals("_id")) {
         String source = ReplicationUtil.getSourceName(this.source);
         String destination = ReplicationUtil.getDestinationName(this.source);
         return ReplicationUtil.buildId(ReplicationUtil.getReplicateId(replicateRow.getQuery()), source, destination);
      } else if (fieldName.equals("ReplicateId")) {
         return ReplicationUtil.getReplicateId(replicateRow.getQuery());
      } else if (fieldName.equals("Source")) {
         return ReplicationUtil.getSourceName(this.source);
      } else if (fieldName.equals("Destination")) {
         return ReplicationUtil.getDestinationName(this.source);
      } else if (fieldName.equals("Query")) {
         return serializeQuery(replicateRow.getQuery());
      } else if (fieldName.equals("LastModTime")) {
         // Indexes 1 to 4 follow the COLUMNS order; index 0, TableName, is not exposed as a field.
         return replicateRow.values[1];
      } else if (fieldName.equals("LastRunTime")) {
         return replicateRow.values[2];
      } else if (fieldName.equals("Status")) {
         return replicateRow.values[3];
      } else if (fieldName.equals("Info")) {
         return replicateRow.values[4];
      } else if (fieldName.equals("AffectedRows")) {
         // AffectedRows is parsed from the Info text rather than stored in a column of its own.
         return parseRecordsAffected((String)replicateRow.values[4]);
      } else if (fieldName.equals("Other")) {
         // Other always yields null, and any name not handled here throws.
         return null;
      } else {
         throw new Exception("Unknown status table field.");
      }
   }

   private static int parseRecordsAffected(String info) throws Exception {
      int affectedRows = 0;
      // The text after "Records affected: " goes to Utils.toInt with default 0. So "Done. Records
      // affected: 42" gives 42, and a null info or a missing marker gives 0.
      if (info != null) {
         String value = "Records affected: ";
         int valueIndex = info.indexOf(value);
         if (valueIndex > -1) {
            String sAffectedRows = info.substring(valueIndex + value.length());
            affectedRows = Utils.toInt(sAffectedRows, 0);
         }
      }

      return affectedRows;
   }

   private static String serializeQuery(Query query) throws Exception {
      // The clone's conditions are replaced with an empty list, so the serialized text holds the
      // query without its filters.
      Query clone = (Query)query.clone();
      clone.setConditions(new ConditionList<Condition>());
      return ReplicationUtil.toText(ReplicationUtil.toDocument(clone));
   }

   static {
      // This order must stay in step with the values indexes read in getFieldValue.
      COLUMNS = new Column[]{new Column(1, "", "", "", "", "TableName", null, Types.VARCHAR, 250, -1, -1, false, false, false, true, true, false, false, null, null, null), new Column(2, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new Column(3, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null), new Column(4, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null), new Column(5, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null)};
   }
}
