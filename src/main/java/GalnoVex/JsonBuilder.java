/*
 * Walks each path from the root, creating objects and arrays where missing, and stores the value,
 * converted by its JsonValueType, at the last step.
 */
package GalnoVex;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds a JSON document from values set at paths such as /json/name, /json/p[0]/x or
 * data[0]/name; a leading /json stands for the document itself.
 */
public class JsonBuilder {
	private final JSONObject root = new JSONObject();

	/**
	 * Sets a value given as JSON text.
	 */
	public void setValue(String path, String value) {
		setValue(path, value, JsonValueType.RAW);
	}

	public void setValue(String path, String value, JsonValueType type) {
		// Drops a leading /, /json/ or json/: /json/p[0]/x gives steps p[0] and x.
		String[] steps = path.replaceFirst("^/?(json/)?", "").split("/");
		Object node = root;
		for (int i = 0; i < steps.length; i++) {
			String key = steps[i].replaceFirst("\\[\\d+\\]$", "");
			// p[0] gives key p and index 0; a step without [n] gives -1.
			int index = key.length() < steps[i].length() ? Integer.parseInt(steps[i].substring(key.length() + 1, steps[i].length() - 1)) : -1;
			// Fails if an earlier step already held a non-object value.
			JSONObject parent = (JSONObject) node;
			boolean last = i == steps.length - 1;
			if (index < 0) {
				node = last ? parent.put(key, toJson(value, type)) : child(parent, key, new JSONObject());
			} else {
				JSONArray array = (JSONArray) child(parent, key, new JSONArray());
				// org.json pads with nulls up to the index, so an empty slot gets an object before
				// going deeper.
				if (last)
					array.put(index, toJson(value, type));
				else if (array.length() <= index || array.isNull(index))
					array.put(index, new JSONObject());
				node = last ? null : array.get(index);
			}
		}
	}

	private static Object child(JSONObject parent, String key, Object empty) {
		if (!parent.has(key))
			parent.put(key, empty);
		return parent.get(key);
	}

	/**
	 * RAW parses the text as JSON, so [1,2] becomes an array; NUMBER keeps non-numeric text as a
	 * string.
	 */
	private static Object toJson(String value, JsonValueType type) {
		if (value == null)
			return JSONObject.NULL;
		switch (type) {
		case NUMBER:
			return Utils.isNumeric(value) ? new BigDecimal(value.trim()) : value;
		case BOOLEAN:
			return Boolean.parseBoolean(value.trim());
		case RAW:
			return new JSONTokener(value).nextValue();
		default:
			return value;
		}
	}

	@Override
	public String toString() {
		return root.toString();
	}
}
