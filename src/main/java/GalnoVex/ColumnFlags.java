package GalnoVex;

/**
 * The flags of a column.
 */
public interface ColumnFlags {
	boolean isKey();

	boolean isReadOnly();

	boolean isRequired();

	boolean isGenerated();

	boolean isHidden();
}
