package GalnoVex;

class ExceptionUtil {
	/**
	 * The message of an error, or its class name when it has none.
	 */
	static String getMessage(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
