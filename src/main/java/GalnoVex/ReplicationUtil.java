package GalnoVex;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Names and ids of a replication, and a query written as a JSON document.
 */
class ReplicationUtil {
   static String getSourceName(Replication replication) {
      return replication.getSourceName();
   }

   static String getDestinationName(Replication replication) {
      return replication.getDestinationName();
   }

   /**
    * A query's replicate id is the table it reads.
    */
   static String getReplicateId(Query query) {
      return query.getTable().getName();
   }

   /**
    * Example: Tasks, src, dst gives src:dst:Tasks.
    */
   static String buildId(String replicateId, String source, String destination) {
      return source + ":" + destination + ":" + replicateId;
   }

   /**
    * The table, selected columns, WHERE tree (only when there is one) and order of the query.
    */
   static JSONObject toDocument(Query query) {
      JSONObject doc = new JSONObject().put("table", query.getTable().getName());
      JSONArray columns = new JSONArray();
      for (ColumnReference c : query.getColumns()) {
         columns.put(c.getName());
      }
      doc.put("columns", columns);
      if (query.getCondition() != null) {
         doc.put("where", toNode(query.getCondition()));
      }
      // The order key is always written, as an empty array when there is no ORDER BY.
      JSONArray order = new JSONArray();
      for (OrderItem o : query.getOrder()) {
         order.put(new JSONObject().put("column", o.getColumnName()).put("direction", o.getDirection().name()));
      }
      return doc.put("order", order);
   }

   static String toText(JSONObject document) {
      return document.toString();
   }

   private static Object toNode(Expression e) {
      if (e instanceof ComparisonExpression) {
         ComparisonExpression c = (ComparisonExpression) e;
         // Comparisons write the operator's SQL symbol, e.g. a = 1 gives
         // {"left":{"column":"a"},"operator":"=","right":"1"}, while logical nodes below write the
         // enum name such as And.
         return new JSONObject().put("left", toNode(c.getLeft())).put("operator", c.getOperator().symbol).put("right", toNode(c.getRight()));
      } else if (e instanceof LogicalExpression) {
         LogicalExpression l = (LogicalExpression) e;
         return new JSONObject().put("left", toNode(l.getLeft())).put("operator", l.getOperator().name()).put("right", toNode(l.getRight()));
      } else if (e instanceof ColumnReference) {
         return new JSONObject().put("column", ((ColumnReference) e).getName());
      } else if (e instanceof ParameterExpression) {
         return new JSONObject().put("parameter", ((ParameterExpression) e).getParameterName());
      } else if (e instanceof ValueList) {
         JSONArray items = new JSONArray();
         for (Expression item : ((ValueList) e).getItems()) {
            items.put(toNode(item));
         }
         return items;
      }
      // Any other expression is cast to LiteralValue, and its text stays a JSON string even for
      // numbers. Null text becomes JSONObject.NULL, because putting a plain null into a JSONObject
      // drops the key.
      String text = ((LiteralValue) e).asString(null);
      return text == null ? JSONObject.NULL : text;
   }
}
