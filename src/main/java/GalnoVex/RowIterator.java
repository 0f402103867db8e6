package GalnoVex;

import java.util.List;

/**
 * Walks the value rows of an INSERT or UPDATE; values are found by the index of their column name.
 */
public class RowIterator {
	private final String[] names;
	private final List<String[]> rows;
	private int position = -1;

	public RowIterator(String[] names, List<String[]> rows) {
		this.names = names;
		this.rows = rows;
	}

	public boolean next() {
		return ++position < rows.size();
	}

	public int indexOf(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public String getValue(int index) {
		return rows.get(position)[index];
	}
}
