package GalnoVex;

import java.text.MessageFormat;

/**
 * The driver's messages. They are written in English only, so a message is its own text.
 */
class Messages {
	static String localize(String text) {
		return text;
	}

	static String format(String pattern, Object[] args) {
		return MessageFormat.format(localize(pattern), args);
	}
}
