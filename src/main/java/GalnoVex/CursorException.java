/*
 * Signals errors that come from row cursors, with a code and message.
 */
package GalnoVex;

public class CursorException extends ProviderException {
	public CursorException(String code, String message) {
		super(code, message);
	}
}
