package GalnoVex;

/**
 * One stored row of a status table: values in the order of columns, with the table that read it
 * and the query it is the status of.
 */
class StatusRow {
   final Column[] columns;
   final Object[] values;
   private StatusTable statusTable;
   private Query query;

   StatusRow(Column[] columns, Object[] values) {
      this.columns = columns;
      this.values = values;
   }

   void setStatusTable(StatusTable statusTable) {
      this.statusTable = statusTable;
   }

   Query getQuery() {
      return query;
   }

   void setQuery(Query query) {
      this.query = query;
   }
}
