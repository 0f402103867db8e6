package GalnoVex;

class TextUtil {
	static String toText(int value) {
		return String.valueOf(value);
	}
}
