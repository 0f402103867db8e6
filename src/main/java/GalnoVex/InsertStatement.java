/*
 * Keeps the arrays and list it is given; rows() hands the column names and value rows to a
 * RowIterator.
 */
package GalnoVex;

import java.util.List;

/**
 * The table, column names and value rows of an INSERT.
 */
public class InsertStatement {
	private final String tableName;
	private final String[] columnNames;
	private final List<String[]> rows;

	public InsertStatement(String tableName, String[] columnNames, List<String[]> rows) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.rows = rows;
	}

	public String getTableName() {
		return tableName;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Each call makes a new iterator over the same list, so the rows can be read again.
	 */
	public RowIterator rows() {
		return new RowIterator(columnNames, rows);
	}
}
