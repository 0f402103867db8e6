package GalnoVex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONPointer;
import org.json.JSONPointerException;
import org.json.JSONTokener;

/**
 * A JSON document fed as text and read by path: keys joined by '.', array indexes in brackets,
 * e.g. "items[0].price"; the empty path is the whole document. moveTo makes a value current.
 */
class JsonNavigator {
	private final StringBuilder text = new StringBuilder();
	private boolean incremental;
	private boolean cacheContent = true;
	private Object document;
	private Object current;

	JsonNavigator(String json) {
		if (json != null)
			feed(json);
	}

	/**
	 * Incremental: fed text is gathered and read when the document is first navigated. Otherwise
	 * each feed is read at once.
	 */
	void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	/**
	 * Takes "Name=Value". CacheContent=False drops the text once it is read, so the next feed
	 * starts a new document. The options of event-firing parsers mean nothing here and are ignored.
	 */
	void setOption(String option) {
		int eq = option.indexOf('=');
		if (option.substring(0, eq).trim().equalsIgnoreCase("CacheContent"))
			cacheContent = Boolean.parseBoolean(option.substring(eq + 1).trim());
	}

	void feed(String json) {
		text.append(json);
		document = null;
		if (!incremental)
			document();
	}

	boolean hasPath(String path) {
		try {
			return find(path) != null;
		} catch (JSONPointerException e) {
			return false;
		}
	}

	void moveTo(String path) {
		Object value = find(path);
		if (value == null)
			throw new DataException("JSON", "No value at path [" + path + "].");
		current = value;
	}

	/**
	 * The current value as text: a string as it is, JSON null as null, anything else as JSON.
	 */
	String getText() {
		return JSONObject.NULL.equals(current) ? null : current.toString();
	}

	int getArraySize() {
		return current instanceof JSONArray ? ((JSONArray) current).length() : 0;
	}

	void close() {
		text.setLength(0);
		document = current = null;
	}

	private Object document() {
		if (document == null) {
			document = new JSONTokener(text.toString()).nextValue();
			if (!cacheContent)
				text.setLength(0);
		}
		return document;
	}

	private Object find(String path) {
		String p = path.replace("[", ".").replace("]", "");
		p = p.startsWith(".") ? p.substring(1) : p;
		return new JSONPointer(p.isEmpty() ? "" : "/" + p.replace('.', '/')).queryFrom(document());
	}
}
