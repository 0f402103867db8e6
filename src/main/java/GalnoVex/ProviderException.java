package GalnoVex;

/**
 * Base of the driver's errors. The other error names (DataException, ConnectorException, ...) are
 * thin subclasses of it. The code names the source of an error, or its status code, first.
 */
public class ProviderException extends RuntimeException {
	private final String code;

	public ProviderException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ProviderException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = null;
	}

	public String getCode() {
		return code;
	}
}
