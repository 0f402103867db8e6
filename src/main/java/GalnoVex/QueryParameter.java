package GalnoVex;

/**
 * A named value sent with a request: a URL template placeholder or a query string parameter, with
 * the column it filters, if any.
 */
public class QueryParameter {
	private final String name;
	private final String value;
	private final Operator operator;
	private final Column column;

	public QueryParameter(String name, String value, Operator operator, Column column) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Operator getOperator() {
		return operator;
	}

	public Column getColumn() {
		return column;
	}
}
