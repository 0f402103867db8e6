package GalnoVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows answering a query, their values in the order of the columns. Columns are found by
 * name or label, as written or in lower case.
 */
public class RowSetData {
	private final Column[] columns;
	private final List<Row> rows;
	private final HashMap<String, Integer> columnIndex = new HashMap<>();
	private final ArrayList<String> labels = new ArrayList<>();

	public RowSetData(Column[] columns, List<Row> rows) {
		this.columns = columns;
		this.rows = rows;
		for (int i = 0; i < columns.length; i++) {
			labels.add(columns[i].getDisplayName());
			for (String name : new String[] { columns[i].getName(), columns[i].getDisplayName() }) {
				columnIndex.putIfAbsent(name, i);
				columnIndex.putIfAbsent(name.toLowerCase(), i);
			}
		}
	}

	public Column[] getColumns() {
		return columns;
	}

	public List<Row> getRows() {
		return rows;
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public HashMap<String, Integer> getColumnIndexMap() {
		return columnIndex;
	}
}
