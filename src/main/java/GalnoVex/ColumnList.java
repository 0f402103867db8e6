package GalnoVex;

import java.util.ArrayList;

/**
 * A list of columns, or of column references, found by name without case.
 */
public class ColumnList<T> extends ArrayList<T> {
	public Column getColumn(String name) {
		for (T column : this)
			if (column instanceof Column && ((Column) column).getName().equalsIgnoreCase(name))
				return (Column) column;
		return null;
	}

	public Column findColumn(String name) {
		Column column = getColumn(name);
		if (column == null)
			throw new ProviderException("Column", "Column not found: " + name);
		return column;
	}
}
