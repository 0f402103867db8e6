package GalnoVex;

import java.text.MessageFormat;

/**
 * Errors raised by functions. The code of the error is the function's name; the message is
 * formatted with the arguments, if any.
 */
final class FunctionErrors {
	static DataException create(String function, String message, Object... args) {
		return new DataException(function, args.length == 0 ? message : format(message, args));
	}

	static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
