/*
 * Holds a table's name, its properties looked up without case, and its columns. addColumn stamps
 * each column with this table's name before adding it. The column getters reach a column either by
 * position or by name through the ColumnList.
 */
package GalnoVex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table or view: its name, its properties (such as other:get, the URL templates it is read with)
 * read without case, and its columns.
 */
public class TableDefinition {
	private final String name;
	private String description;
	/**
	 * A TreeMap ordered by CASE_INSENSITIVE_ORDER, so "Other:Get" and "other:get" are one key, and
	 * a later setProperty with either spelling replaces the earlier value.
	 */
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final ColumnList<Column> columns = new ColumnList<>();

	public TableDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public ColumnList<Column> getColumns() {
		return columns;
	}

	public void addColumn(Column column) {
		// The column is given the table's name before it joins the list, so every column added
		// this way carries its owner's name.
		column.setTableName(name);
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int index) {
		return columns.get(index).getName();
	}

	public String getColumnProperty(int index, String property) {
		return columns.get(index).getProperty(property);
	}

	public String getColumnProperty(String column, String property) {
		return columns.findColumn(column).getProperty(property);
	}

	public String getColumnType(String column) {
		return columns.findColumn(column).getDataType();
	}
}
