/*
 * Builds a ServiceException whose message is the pattern filled with args.
 */
package GalnoVex;

class RequestErrors {
	static ServiceException create(String code, String message, Object[] args) {
		return new ServiceException(code, Utils.format(message, args));
	}
}
