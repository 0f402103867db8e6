/*
 * Builds connector errors from a code and formatted message, or from a numeric status as the code.
 */
package GalnoVex;

class ErrorFactory {
	static ConnectorException create(String code, String message, Object[] args) {
		return new ConnectorException(code, Utils.format(message, args));
	}

	static ConnectorException create(int status, String message) {
		return new ConnectorException(String.valueOf(status), message);
	}
}
