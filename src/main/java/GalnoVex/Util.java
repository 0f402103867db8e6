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
}
