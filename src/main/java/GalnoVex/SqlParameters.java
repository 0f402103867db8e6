package GalnoVex;

import java.util.ArrayList;

/**
 * The parameters of one SQL statement.
 */
class SqlParameters extends ArrayList<SqlParameter> {
   /**
    * The parameter of that name, such as @p1.
    */
   SqlParameter get(String name) {
      for (SqlParameter p : this) {
         if (p.getName().equalsIgnoreCase(name)) {
            return p;
         }
      }
      throw new ProviderException("SqlParameters", "No value for parameter " + name);
   }
}
