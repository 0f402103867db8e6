/*
 * A ProviderException with a code and message that adds nothing of its own.
 */
package GalnoVex;

public class ReportableException extends ProviderException {
	public ReportableException(String code, String message) {
		super(code, message);
	}
}
