package GalnoVex;

class StringUtil {

	static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean toBoolean(String s, boolean def) {
		return Utils.toBoolean(s, def);
	}

	static String defaultIfNull(String s, String def) {
		return s == null ? def : s;
	}

	static boolean contains(String s, String part, boolean ignoreCase) {
		return TextUtil.contains(s, part, ignoreCase);
	}

	static String[] split(String s, String separator) {
		return Utils.split(s, separator);
	}

	static String getMessage(Exception e) {
		return Utils.getMessage(e);
	}

	/**
	 * URL-encodes the text, a space as %20.
	 */
	static String encode(String s) {
		return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * A name with each character other than a letter, digit or "_" written as "_".
	 */
	static String sanitizeName(String name) {
		return name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	static boolean namesEqual(String a, String b) {
		return Utils.isEqual(a, b);
	}

	/**
	 * Splits a LIKE pattern into literal characters (String) and unescaped metacharacters
	 * (Character): with escape \, the pattern a\%b% gives "a", "%", "b", '%'.
	 */
	static java.util.List<Object> parseLikePattern(String pattern, char[] metaChars, char escape) {
		java.util.List<Object> parts = new java.util.ArrayList<>();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == escape && i + 1 < pattern.length())
				parts.add(String.valueOf(pattern.charAt(++i)));
			else if (new String(metaChars).indexOf(c) >= 0)
				parts.add(c);
			else
				parts.add(String.valueOf(c));
		}
		return parts;
	}

	/**
	 * Whether a parsed LIKE pattern holds a metacharacter; until the first one, its literal text
	 * is appended to unescaped.
	 */
	static boolean hasWildcards(java.util.List<Object> parts, StringBuilder unescaped) {
		for (Object part : parts) {
			if (part instanceof Character)
				return true;
			unescaped.append(part);
		}
		return false;
	}
}
