package GalnoVex;

/**
 * One side of a WHERE comparison handed to a request builder: a column, or a value (the items of
 * an IN list in values).
 */
public class FilterOperand {
	public final Column column;
	public final String stringValue;
	public final String[] values;

	public FilterOperand(Column column, String stringValue, String[] values) {
		this.column = column;
		this.stringValue = stringValue;
		this.values = values;
	}

	public String getText() {
		return stringValue;
	}
}
