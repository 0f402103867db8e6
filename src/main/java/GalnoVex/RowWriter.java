package GalnoVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the result rows of a table: values are set on the current row, which writeRow ends.
 */
public class RowWriter {
	private final TableDefinition table;
	private final List<Row> rows = new ArrayList<>();
	private Row current = new Row();

	public RowWriter(TableDefinition table) {
		this.table = table;
	}

	public TableDefinition getTable() {
		return table;
	}

	public void setValue(String name, String value) {
		current.set(name, value);
	}

	public void writeRow() {
		rows.add(current);
		current = new Row();
	}

	public List<Row> getRows() {
		return rows;
	}
}
