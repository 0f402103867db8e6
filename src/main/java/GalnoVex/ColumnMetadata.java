package GalnoVex;

/**
 * A column's name and flags, as metadata that can be copied.
 */
abstract class ColumnMetadata implements ColumnFlags {
	public abstract String getName();

	public abstract ColumnFlags getFlags();

	protected abstract ColumnMetadata copy();
}
