package GalnoVex;

/**
 * A node of a parsed expression, evaluated against a row in an execution context.
 */
public abstract class Expression {
	public abstract Object eval(ExecutionContext ctx, RowInfo info) throws Exception;

	/**
	 * The literal this node stands for, or null when it is not a literal.
	 */
	public LiteralValue getValue() {
		return null;
	}
}
