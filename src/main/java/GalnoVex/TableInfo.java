package GalnoVex;

/**
 * A table of the destination database, named within its schema (null for the default one).
 */
class TableInfo {
   private final String schema;
   private final String name;

   TableInfo(String schema, String name) {
      this.schema = schema;
      this.name = name;
   }

   /**
    * The name as SQL names it: schema.name, or name alone.
    */
   String getFullName() {
      return schema == null ? name : schema + "." + name;
   }
}
