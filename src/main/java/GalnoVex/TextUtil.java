/*
 * Null-tolerant text helpers; several hand off to Utils, so their rules on null, case and
 * unreadable input are those of Utils.
 */
package GalnoVex;

class TextUtil {
	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static String toSafeString(Object o) {
		return o == null ? "" : o.toString();
	}

	static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}

	/**
	 * Two nulls are equal; otherwise the comparison ignores case.
	 */
	static boolean textEquals(String a, String b) {
		return Utils.isEqual(a, b);
	}

	static boolean contains(String s, String part, boolean ignoreCase) {
		// Both sides are lower-cased when case is ignored; a null s gives false rather than
		// throwing.
		return s != null && (ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part));
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return Utils.startsWith(s, prefix, ignoreCase);
	}

	static String replace(String s, String target, String replacement) {
		// Null passes through as null instead of throwing.
		return s == null ? null : s.replace(target, replacement);
	}

	static String[] split(String s, String separator) {
		return Utils.split(s, separator);
	}

	static boolean toBoolean(String s, boolean def) {
		return Utils.toBoolean(s, def);
	}

	static int toInt(String s, int def) {
		// Through Utils.toInt, null, blank or non-integer text gives def.
		return Utils.toInt(s, def);
	}

	static String toText(int value) {
		return String.valueOf(value);
	}

	static String format(String pattern, String[] args) {
		return Utils.format(pattern, args);
	}

	static String join(String separator, java.util.List<String> values) {
		return String.join(separator, values);
	}

	static java.util.Enumeration<String> keys(java.util.Hashtable<String, ?> table) {
		return table.keys();
	}

	/**
	 * The text with the prefix before it, unless it already starts with it: "value" and "/json"
	 * give "/json/value".
	 */
	static String withPrefix(String s, String prefix) {
		// With "/value" and "/json" no slash is added, giving "/json/value"; text that already
		// starts with the prefix comes back unchanged.
		return s.startsWith(prefix) ? s : prefix + (s.startsWith("/") ? "" : "/") + s;
	}

	/**
	 * The column a request parameter stands for: "$depth" gives "depth".
	 */
	static String toColumnName(String name) {
		// Only one leading "$" is removed, so "$$x" gives "$x".
		return name.startsWith("$") ? name.substring(1) : name;
	}
}
