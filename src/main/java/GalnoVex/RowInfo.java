package GalnoVex;

/**
 * The row an expression is evaluated against.
 */
public interface RowInfo {
	String get(String name);
}
