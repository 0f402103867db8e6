package GalnoVex;

/**
 * A column named in a statement: a selected column with its alias, or a column written by INSERT
 * or UPDATE with the value it is given.
 */
public class ColumnReference extends Expression {
	private final String name;
	private final String alias;
	private final Expression value;

	public ColumnReference(String name, String alias, Expression value) {
		this.name = name;
		this.alias = alias;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * The value an INSERT or UPDATE gives the column, or null.
	 */
	public Expression getAssignedValue() {
		return value;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) {
		return info.get(name);
	}
}
