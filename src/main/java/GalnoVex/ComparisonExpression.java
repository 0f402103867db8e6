/*
 * eval first evaluates the left side. IN then tests that value against each list item, LIKE turns
 * the pattern into a regex, and every other operator maps the sign of compare. ConnectorResolver
 * also uses compare to sort rows.
 */
package GalnoVex;

import java.util.regex.Pattern;

/**
 * A comparison of a column with a value, or with the values of an IN list. Values that are both
 * numbers compare as numbers, others as text; a null never matches.
 */
public class ComparisonExpression extends Condition {
	private final Expression left;
	private final Operator operator;
	private final Expression right;

	public ComparisonExpression(Expression left, Operator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Operator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		Object value = left.eval(ctx, info);
		if (operator == Operator.IN) {
			for (Expression item : ((ValueList) right).getItems())
				if (value != null && compare(value.toString(), item.eval(ctx, info)) == 0)
					return true;
			return false;
		}
		Object other = right.eval(ctx, info);
		if (value == null || other == null)
			return false;
		if (operator == Operator.LIKE) {
			// The whole pattern is quoted as literal text, and the quote is closed and reopened
			// around each % (any run) and _ (one character). For example, a%b becomes
			// \Qa\E.*\Qb\E, which must match the whole text, ignoring case.
			String regex = Pattern.quote(other.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
			return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value.toString()).matches();
		}
		int c = compare(value.toString(), other);
		switch (operator) {
		case EQUAL:
			return c == 0;
		case NOT_EQUAL:
			return c != 0;
		case BIGGER:
			return c > 0;
		case BIGGER_EQUAL:
			return c >= 0;
		case SMALLER:
			return c < 0;
		// Any operator not listed above lands here and tests c <= 0.
		default:
			return c <= 0;
		}
	}

	static int compare(String value, Object other) {
		if (other == null)
			return -1;
		// Only when both sides parse as numbers do they compare as doubles. For example, "10"
		// against 9 is greater, while "10" against "9x" compares as text and is smaller.
		if (Utils.isNumeric(value) && Utils.isNumeric(other.toString()))
			return Double.compare(Double.parseDouble(value), Double.parseDouble(other.toString()));
		return value.compareTo(other.toString());
	}
}
