package GalnoVex;

/**
 * A cursor over result rows: next() moves to the following row, getValue reads its values by
 * column index, counted from 0.
 */
public abstract class AbstractRowCursor {
	private Column[] columns = new Column[0];

	/**
	 * The index of a column, or -1.
	 */
	public abstract int findColumn(String columnName);

	public abstract boolean next();

	public abstract String getValue(int columnIndex) throws CursorException;

	/**
	 * The columns of the rows, handed on by the cursor's creator.
	 */
	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
}
