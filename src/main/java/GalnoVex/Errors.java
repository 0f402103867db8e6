package GalnoVex;

/**
 * Builds the driver's data errors: the source names where the error came from.
 */
class Errors {
	static DataException error(String source, String message) {
		return new DataException(source, message);
	}
}
