/*
 * A ProviderException that only wraps a cause, passed straight to the base constructor.
 */
package GalnoVex;

public class ConnectorOperationException extends ProviderException {
	public ConnectorOperationException(Throwable cause) {
		super(cause);
	}
}
