package GalnoVex;

class Util {
	static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Splits at every separator, keeping empty parts: "a,,b," gives a, "", b, "".
	 */
	static String[] split(String text, char separator) {
		return text.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
	}

	static boolean equalsIgnoreCase(String a, String b) {
		return Utils.isEqual(a, b);
	}

	static String replace(String s, String target, String replacement) {
		return s.replace(target, replacement);
	}

	static boolean contains(String[] values, String value, boolean ignoreCase) {
		return TextHelper.contains(values, value, ignoreCase);
	}

	static java.util.Enumeration<String> elements(String[] values) {
		return java.util.Collections.enumeration(java.util.Arrays.asList(values));
	}

	static java.util.Enumeration<String> enumerate(java.util.Collection<String> values) {
		return java.util.Collections.enumeration(values);
	}

	/**
	 * A name with each character other than a letter, digit or "_" written as "_".
	 */
	static String normalizeName(String name) {
		return StringUtil.sanitizeName(name);
	}
}
