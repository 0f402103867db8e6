/*
 * Implements the JSON_MIN SQL function, which returns a Double minimum. When the first argument is
 * a JsonNavigator, the second is a path, and the function returns that path's numeric value or the
 * smallest value across its "[x]" array expansions; any failure in this mode is logged and yields
 * null. Otherwise every argument is turned into a string and expanded through ValueLists.toVector,
 * and the smallest non-empty numeric item is returned.
 */
package GalnoVex;

import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

public class JsonMinFunction extends ScalarFunction {
   public JsonMinFunction() {
      super("JSON_MIN", Types.DOUBLE, 1, 2);
   }

   @Override
   public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      String[] values = new String[args.length];
      JsonNavigator json = null;

      for(int i = 0; i < args.length; ++i) {
         Object value = args[i];
         if(i == 0 && value instanceof JsonNavigator) {
            json = (JsonNavigator)value;
         } else {
            // When argument 0 is a JsonNavigator, values[0] stays null and only the later slots
            // are filled.
            values[i] = converter.asString(value, null);
         }
      }

      if(json != null) {
         try {
            // The path comes from the second argument. With only one argument, values has length
            // 1, so this index throws and the catch below logs the error and returns null.
            String jsonPath = JsonPathUtil.normalize(values[1]);
            // evaluateNumeric maps a missing or non-numeric path to 0.0, so JSON mode returns 0.0
            // rather than null when nothing matches.
            return evaluateNumeric(json, jsonPath);
         } catch (Exception e) {
            ServiceLocator locator = context.getServices();
            if(locator != null) {
               EventLog logger = locator.getLog();
               if(logger != null) {
                  logger.log(3, LogSource.FUNCTION, "{0}: {1}", new String[]{"JSON_MIN", ExceptionUtil.getMessage(e)});
               }
            }

            return null;
         }
      } else {
         Vector list = ValueLists.toVector(values);
         Double minValue = null;
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            String itemValue = (String)iterator.next();
            // Empty items are skipped; if every item is empty, the result is null.
            if(!Utils.isEmpty(itemValue)) {
               try {
                  // Any exception from this conversion becomes a "not a numeric" error that names
                  // the item.
                  double num = converter.asDouble(itemValue, 0.0D);
                  if(minValue == null) {
                     minValue = Double.valueOf(num);
                  } else if(num < minValue.doubleValue()) {
                     minValue = Double.valueOf(num);
                  }
               } catch (Exception e) {
                  throw FunctionErrors.create("Function", FunctionErrors.format("The value {0} is not a numeric.", new Object[]{itemValue}), new Object[0]);
               }
            }
         }

         return minValue;
      }
   }

   private static double evaluateNumeric(JsonNavigator json, String jsonPath) throws Exception {
      Object valueObj = evaluateField(json, jsonPath);
      return valueObj == null?0.0D:((Double)valueObj).doubleValue();
   }

   // "[x]" in the path stands for every index of the array at that position
   private static Object evaluateField(JsonNavigator json, String jsonPath) throws Exception {
      if(!jsonPath.contains("[x]")) {
         if(json.hasPath(jsonPath)) {
            json.moveTo(jsonPath);
            return Utils.isNumeric(json.getText())?Utils.toDouble(json.getText(), 0.0D):null;
         } else {
            return null;
         }
      } else {
         Object outValue = null;
         int pathLen = jsonPath.length();
         // Only the first "[x]" is expanded at this level, and the recursive calls handle any
         // later ones. For "a[x].b[x].c" with an array of size 2, this evaluates "a[0].b[x].c" and
         // "a[1].b[x].c", and each of those expands its own "[x]".
         int index = jsonPath.indexOf("[x]");
         String jsonPathInit = jsonPath.substring(0, index);
         String jsonPathEnd = jsonPath.substring(index + "[x]".length(), pathLen);
         json.moveTo(jsonPathInit);
         int arraySize = json.getArraySize();

         for(int i = 0; i < arraySize; ++i) {
            StringBuilder sb = new StringBuilder();
            sb.append(jsonPathInit);
            sb.append("[");
            sb.append(i);
            sb.append("]");
            sb.append(jsonPathEnd);
            Object value = evaluateField(json, sb.toString());
            if(value != null) {
               if(outValue == null) {
                  outValue = value;
               } else if(((Double)value).doubleValue() < ((Double)outValue).doubleValue()) {
                  outValue = value;
               }
            }
         }

         return outValue;
      }
   }
}
