/*
 * Another provider error kind, passing its code and message to ProviderException.
 */
package GalnoVex;

public class DataProviderException extends ProviderException {
	public DataProviderException(String code, String message) {
		super(code, message);
	}
}
