package GalnoVex;

/**
 * The kind of status table replication uses.
 */
class StatusTables {
   private static final StatusTable CURRENT = new ReplicationStatusTable();

   static StatusTable getCurrent() {
      return CURRENT;
   }
}
