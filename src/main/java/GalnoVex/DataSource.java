package GalnoVex;

import java.util.HashMap;
import java.util.Map;

/**
 * One connection's session with the service: the rows it makes, the lookups it sends, the values it
 * keeps for the session (such as the resolved project id) and the schema of its tables.
 */
public class DataSource {
	private final Schema schema;
	final Map<String, Object> cache = new HashMap<>();

	public DataSource(Schema schema) {
		this.schema = schema;
	}

	public Schema getSchema() {
		return schema;
	}

	public Row newRow() {
		return new Row();
	}

	/**
	 * Sends the request and gives the rows at its repeatElementXPath.
	 */
	public Row[] fetchRows(ServiceClient cnx, Row request) {
		return new JsonRowReader().read(cnx.send(request), request.get("repeatElementXPath"), request).toArray(new Row[0]);
	}
}
