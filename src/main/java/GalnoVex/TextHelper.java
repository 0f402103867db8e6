package GalnoVex;

class TextHelper {

	static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean isEqual(String a, String b) {
		return Utils.isEqual(a, b);
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return Utils.startsWith(s, prefix, ignoreCase);
	}

	static boolean contains(String[] values, String value, boolean ignoreCase) {
		for (String v : values)
			if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))
				return true;
		return false;
	}

	static String replace(String s, String target, String replacement) {
		return s.replace(target, replacement);
	}

	static boolean toBoolean(String s, boolean def) {
		return Utils.toBoolean(s, def);
	}

	static String defaultIfEmpty(String s, String def) {
		return isNullOrEmpty(s) ? def : s;
	}

	static String format(String pattern, String[] args) {
		return Utils.format(pattern, args);
	}

	/**
	 * The JSON name of a column: its name with a lower-case first letter, e.g. areaPath.
	 */
	static String normalizeName(String name) {
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Copies every value of one row to another; without overwrite, names the target already has
	 * keep their values.
	 */
	static void copyProperties(Row from, Row to, boolean overwrite) {
		for (String name : from.getNames())
			if (overwrite || to.get(name) == null)
				to.set(name, from.get(name));
	}
}
