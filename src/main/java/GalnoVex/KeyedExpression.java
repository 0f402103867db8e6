package GalnoVex;

/**
 * An expression whose value is known by a key: two with one key give one value in a context.
 */
class KeyedExpression extends Expression {
	private final String key;
	private final Expression value;

	KeyedExpression(String key, Expression value) {
		this.key = key;
		this.value = value;
	}

	String getKey() {
		return key;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		return value.eval(ctx, info);
	}
}
