package GalnoVex;

/**
 * Unchecked error of the hash, ASN.1 and compression code.
 */
public class CryptoException extends RuntimeException {
	public CryptoException(String message) {
		super(message);
	}

	int code;

	public CryptoException(int code, String message) {
		super(message);
		this.code = code;
	}
}
