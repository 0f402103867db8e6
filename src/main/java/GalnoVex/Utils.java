package GalnoVex;

class Utils {
	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean isNumeric(String s) {
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	static double toDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
