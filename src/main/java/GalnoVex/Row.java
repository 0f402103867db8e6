package GalnoVex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Named text values, kept in the order they were first set. Names are compared without case. A
 * JSON response is flattened into rows whose names are the paths of the values joined by "_", with
 * array indexes, e.g. relations_1_attributes_name.
 */
public class Row implements RowInfo {
	// lower-case name -> { name as first set, value }
	private final LinkedHashMap<String, String[]> entries = new LinkedHashMap<>();

	public String get(String name) {
		String[] entry = entries.get(name.toLowerCase());
		return entry == null ? null : entry[1];
	}

	public void set(String name, String value) {
		String[] entry = entries.get(name.toLowerCase());
		if (entry == null)
			entries.put(name.toLowerCase(), new String[] { name, value });
		else
			entry[1] = value;
	}

	public String[] getNames() {
		List<String> names = new ArrayList<>();
		for (String[] entry : entries.values())
			names.add(entry[0]);
		return names.toArray(new String[0]);
	}

	/**
	 * The value at a position, in the order the names were first set.
	 */
	public String getValue(int index) {
		return new ArrayList<>(entries.values()).get(index)[1];
	}

	/**
	 * The names that match a pattern in which "*" stands for any text, e.g. workitems_*_id.
	 */
	public String[] getKeys(String pattern) {
		List<String> parts = new ArrayList<>();
		for (String part : pattern.split("\\*", -1))
			parts.add(Pattern.quote(part));
		Pattern regex = Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE);
		List<String> keys = new ArrayList<>();
		for (String name : getNames())
			if (regex.matcher(name).matches())
				keys.add(name);
		return keys.toArray(new String[0]);
	}
}
