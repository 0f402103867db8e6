package GalnoVex;

/**
 * How text is read as a date: the patterns tried in order. Longer patterns come first, since a
 * pattern also matches the start of a longer text.
 */
class DateOptions {
	final String[] formats = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
}
