package GalnoVex;

class Utils {
	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean isNumeric(String s) {
		// Accepts an optional sign, digits with an optional point ("5.", ".5", "1.2") and an
		// optional exponent such as e-3; spaces are trimmed first, and null gives false.
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	static double toDouble(String s, double def) {
		try {
			// Only NumberFormatException falls back to def, so a null s throws
			// NullPointerException from trim.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean isEqual(String a, String b) {
		// Two nulls are equal; otherwise case is ignored, so null never equals text.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		// Only the first prefix.length() characters are compared; a null s, or a prefix longer
		// than s, gives false.
		return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	static boolean contains(String[] values, String value) {
		for (String v : values)
			if (v.equalsIgnoreCase(value))
				return true;
		return false;
	}

	/**
	 * Splits at every separator, keeping empty parts: "a?b?" gives a, b, "".
	 */
	static String[] split(String s, String separator) {
		return s.split(java.util.regex.Pattern.quote(separator), -1);
	}

	/**
	 * Whether a comma-separated list holds the value.
	 */
	static boolean listContains(String list, String value, boolean ignoreCase) {
		// Each item is trimmed but value is not: "a, b" holds "b", yet " b" is not found.
		for (String item : split(list, ","))
			if (ignoreCase ? item.trim().equalsIgnoreCase(value) : item.trim().equals(value))
				return true;
		return false;
	}

	static boolean toBoolean(String s, boolean def) {
		// Only "true", in any case and after trimming, gives true; any other non-empty text gives
		// false rather than def.
		return isEmpty(s) ? def : s.trim().equalsIgnoreCase("true");
	}

	static int toInt(String s, int def) {
		try {
			// RuntimeException is caught, so null (a NullPointerException from trim) gives def,
			// just as bad text does.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String asString(int value) {
		return String.valueOf(value);
	}

	/**
	 * Writes args[i] in place of each {i}.
	 */
	static String format(String pattern, Object[] args) {
		// Placeholders are replaced in index order: with args {"x"}, "{0}-{0}" gives "x-x", and a
		// null arg is written as "null".
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}

	static String getMessage(Exception e) {
		// Falls back to toString when there is no message, so the exception's class name still
		// appears.
		return e == null ? null : e.getMessage() != null ? e.getMessage() : e.toString();
	}

	static java.util.Enumeration keysOf(java.util.Hashtable table) {
		return table.keys();
	}
}
