/*
 * A provider error for bad data; its code names where it arose.
 */
package GalnoVex;

public class DataException extends ProviderException {
	public DataException(String code, String message) {
		super(code, message);
	}
}
