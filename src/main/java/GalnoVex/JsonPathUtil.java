package GalnoVex;

class JsonPathUtil {
	/**
	 * A path as JsonNavigator reads it: "$.items[0].price" and "items[0].price" are the same.
	 */
	static String normalize(String path) {
		String p = path == null ? "" : path.trim();
		if (p.startsWith("$"))
			p = p.substring(1);
		return p.startsWith(".") ? p.substring(1) : p;
	}
}
