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
}
