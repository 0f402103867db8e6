package GalnoVex;

/**
 * Finds the earliest of several strings in a text.
 */
class TextSearch {
	/**
	 * The zero-based position, as text, of the first place where any of the strings occurs, or
	 * null when none does.
	 */
	String indexOf(String text, String[] searches) {
		int found = -1;
		for (String search : searches) {
			int i = text.indexOf(search);
			if (i >= 0 && (found < 0 || i < found))
				found = i;
		}
		return found < 0 ? null : String.valueOf(found);
	}
}
