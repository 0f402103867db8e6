/*
 * Evaluates an AND or OR of two conditions. Any operand result other than Boolean.TRUE, null
 * included, counts as false.
 */
package GalnoVex;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpression extends Condition {
	private final Expression left;
	private final LogicalOperator operator;
	private final Expression right;

	public LogicalExpression(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		boolean l = Boolean.TRUE.equals(left.eval(ctx, info));
		// And stops at a false left operand, Or at a true one, and returns that value; otherwise
		// the right operand decides.
		if (operator == LogicalOperator.And ? !l : l)
			return l;
		return Boolean.TRUE.equals(right.eval(ctx, info));
	}
}
