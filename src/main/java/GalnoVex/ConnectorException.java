/*
 * A ProviderException built from a code and a message, both passed straight to the base
 * constructor.
 */
package GalnoVex;

public class ConnectorException extends ProviderException {
	public ConnectorException(String code, String message) {
		super(code, message);
	}
}
