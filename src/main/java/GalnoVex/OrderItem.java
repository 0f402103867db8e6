/*
 * Holds one ORDER BY item as a fixed pair of column name and sort direction, read through two
 * getters.
 */
package GalnoVex;

/**
 * One ORDER BY column and its direction.
 */
public class OrderItem {
	private final String columnName;
	private final SortDirection direction;

	/**
	 * Stores both values as given, without any check.
	 */
	public OrderItem(String columnName, SortDirection direction) {
		this.columnName = columnName;
		this.direction = direction;
	}

	public String getColumnName() {
		return columnName;
	}

	public SortDirection getDirection() {
		return direction;
	}
}
