package GalnoVex;

/**
 * A literal of a statement: a text, a number or NULL.
 */
public class LiteralValue extends Expression {
	private final ValueType type;
	private final String text;

	public LiteralValue(ValueType type, String text) {
		this.type = type;
		this.text = text;
	}

	public ValueType getType() {
		return type;
	}

	public String asString(String defaultValue) {
		return text == null ? defaultValue : text;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) {
		return text;
	}

	@Override
	public LiteralValue getValue() {
		return this;
	}
}
