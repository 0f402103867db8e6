package GalnoVex;

/**
 * A node of a parsed expression, evaluated against a row in an execution context.
 */
public abstract class Expression {
	public abstract Object eval(ExecutionContext ctx, RowInfo info) throws Exception;
}
