package GalnoVex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the rows of a JSON response: each element at an xpath such as /json/value is one row, an
 * array on the way standing for each of its elements. A row names each value by its path in the
 * element joined by "_" ("]" with dynamic columns), with array indexes and "$" written as "_",
 * e.g. relations_1_attributes_name. The request may map paths to column names: an entry named
 * xpath/path whose value is a column name gives the row that column too.
 */
public class JsonRowReader {
	private boolean dynamicColumns;
	private boolean skipPrefixed;
	private ParseMode mode;

	/**
	 * Names are joined by "]", so that every name of a field can be told apart, e.g. fields]a]b.
	 */
	public void setDynamicColumns(boolean dynamicColumns) {
		this.dynamicColumns = dynamicColumns;
	}

	/**
	 * Leaves out the values whose names start with "_", such as _links.
	 */
	public void setSkipPrefixed(boolean skipPrefixed) {
		this.skipPrefixed = skipPrefixed;
	}

	public void setMode(ParseMode mode) {
		this.mode = mode;
	}

	/**
	 * Whether the response holds the path, an empty list there included.
	 */
	public boolean hasPath(String json, String xpath) {
		return !walk(json, xpath).isEmpty();
	}

	public List<Row> read(String json, String xpath, Row request) {
		String separator = dynamicColumns ? "]" : "_";
		List<Row> rows = new ArrayList<>();
		for (Object node : nodes(json, xpath)) {
			Row row = new Row();
			if (node instanceof JSONObject)
				flatten("", node, separator, row);
			else
				row.set("value", String.valueOf(node));
			for (String name : request.getNames())
				if (name.startsWith(xpath + "/") && row.get(toName(name.substring(xpath.length() + 1), separator)) != null)
					row.set(request.get(name), row.get(toName(name.substring(xpath.length() + 1), separator)));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The name a path such as fields/System.Title has in a row.
	 */
	static String toName(String path, String separator) {
		return path.replace("/", separator).replace("$", "_");
	}

	/**
	 * The text at a path such as /json/message, or null.
	 */
	static String valueAt(String json, String path) {
		try {
			List<Object> nodes = nodes(json, path);
			return nodes.isEmpty() ? null : String.valueOf(nodes.get(0));
		} catch (RuntimeException e) {
			// not JSON
			return null;
		}
	}

	private void flatten(String name, Object value, String separator, Row row) {
		boolean aggregate = value instanceof JSONObject || value instanceof JSONArray;
		if (aggregate && !name.isEmpty() && mode != ParseMode.JSON_STREAM_FLATTEN && !dynamicColumns)
			row.set(toName(name, separator), value.toString());
		if (value instanceof JSONObject) {
			for (String key : ((JSONObject) value).keySet())
				if (!(skipPrefixed && key.startsWith("_")))
					flatten(name.isEmpty() ? key : name + separator + key, ((JSONObject) value).get(key), separator, row);
		} else if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				flatten(name + separator + i, ((JSONArray) value).get(i), separator, row);
		} else {
			row.set(toName(name, separator), value == JSONObject.NULL ? null : String.valueOf(value));
		}
	}

	private static List<Object> nodes(String json, String xpath) {
		List<Object> elements = new ArrayList<>();
		for (Object node : walk(json, xpath))
			if (node instanceof JSONArray)
				((JSONArray) node).forEach(elements::add);
			else
				elements.add(node);
		return elements;
	}

	private static List<Object> walk(String json, String xpath) {
		List<Object> nodes = new ArrayList<>();
		if (json == null || json.isBlank())
			return nodes;
		nodes.add(new JSONTokener(json).nextValue());
		for (String step : xpath.split("/")) {
			if (step.isEmpty() || step.equals("json"))
				continue;
			List<Object> next = new ArrayList<>();
			for (Object node : nodes)
				collect(node, step, next);
			nodes = next;
		}
		return nodes;
	}

	private static void collect(Object node, String step, List<Object> next) {
		if (node instanceof JSONArray)
			for (Object element : (JSONArray) node)
				collect(element, step, next);
		else if (node instanceof JSONObject && ((JSONObject) node).has(step))
			next.add(((JSONObject) node).get(step));
	}
}
