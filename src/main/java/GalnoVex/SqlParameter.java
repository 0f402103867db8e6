package GalnoVex;

/**
 * A named SQL parameter, such as @p1, with its java.sql.Types type and value.
 */
class SqlParameter {
   private final String name;
   private final int type;
   private final Object value;

   SqlParameter(String name, int type, Object value) {
      this.name = name;
      this.type = type;
      this.value = value;
   }

   String getName() {
      return name;
   }

   int getType() {
      return type;
   }

   Object getValue() {
      return value;
   }
}
