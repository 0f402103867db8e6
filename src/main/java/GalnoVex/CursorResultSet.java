package GalnoVex;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.h2.tools.SimpleRowSource;

/**
 * A forward-only result set over a row cursor, each next() reading the cursor's next row. Its
 * columns, with their labels and SQL types, are the cursor's; values are typed by those SQL types.
 */
public class CursorResultSet extends SimpleResultSet {
	private final AbstractRowCursor cursor;

	protected CursorResultSet(AbstractRowCursor cursor, DriverConnection connection) throws SQLException {
		super(rowSource(cursor));
		this.cursor = cursor;
		for (Column column : cursor.getColumns())
			addColumn(column.getDisplayName(), column.getSqlType(), 0, 0);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		int index = cursor.findColumn(columnLabel);
		if (index < 0)
			throw new SQLException("Column not found: " + columnLabel);
		return index + 1;
	}

	private static SimpleRowSource rowSource(AbstractRowCursor cursor) {
		return new SimpleRowSource() {
			@Override
			public Object[] readRow() throws SQLException {
				if (!cursor.next())
					return null;
				Column[] columns = cursor.getColumns();
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
					row[i] = typed(cursor.getValue(i), columns[i].getSqlType());
				return row;
			}

			@Override
			public void close() {
				// the rows are held in memory
			}

			@Override
			public void reset() throws SQLException {
				throw new SQLFeatureNotSupportedException("The rows can be read once.");
			}
		};
	}

	private static Object typed(String value, int sqlType) {
		try {
			switch (sqlType) {
			case Types.INTEGER:
				return value == null ? null : Integer.valueOf(value);
			case Types.BIGINT:
				return value == null ? null : Long.valueOf(value);
			case Types.DOUBLE:
				return value == null ? null : Double.valueOf(value);
			case Types.BOOLEAN:
				return value == null ? null : Boolean.valueOf(value);
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
