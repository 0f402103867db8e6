/*
 * A provider exception whose code and message go straight to ProviderException.
 */
package GalnoVex;

public class ServiceException extends ProviderException {
	public ServiceException(String code, String message) {
		super(code, message);
	}
}
