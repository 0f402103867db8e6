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

	static String toText(int value) {
		return String.valueOf(value);
	}
}
