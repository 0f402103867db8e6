package GalnoVex;

/**
 * Finds the values a WHERE condition gives a column: the first comparison of the column with a
 * value, searched through the conditions joined by AND (a value under OR does not restrict).
 */
class ExpressionHelper {
	/**
	 * The right side of column = value (or column LIKE pattern when allowLike), or null.
	 */
	static Expression findValue(Condition where, String column, boolean allowLike) {
		ComparisonExpression c = find(where, column, allowLike, false);
		return c == null ? null : c.getRight();
	}

	/**
	 * The items of column IN (...), or the one value of column = value, or null.
	 */
	static Expression[] findValues(Condition where, String column) {
		ComparisonExpression c = find(where, column, false, true);
		if (c == null)
			return null;
		return c.getOperator() == Operator.IN ? ((ValueList) c.getRight()).getItems() : new Expression[] { c.getRight() };
	}

	/**
	 * The parameter of that name, with or without its leading "@", or null.
	 */
	static Parameter findParameter(ParameterCollection parameters, String name) {
		if (parameters != null)
			for (Parameter p : parameters)
				if (p.getName().replaceFirst("^@", "").equalsIgnoreCase(name.replaceFirst("^@", "")))
					return p;
		return null;
	}

	private static ComparisonExpression find(Expression node, String column, boolean allowLike, boolean allowIn) {
		if (node instanceof LogicalExpression && ((LogicalExpression) node).getOperator() == LogicalOperator.And) {
			ComparisonExpression found = find(((LogicalExpression) node).getLeft(), column, allowLike, allowIn);
			return found != null ? found : find(((LogicalExpression) node).getRight(), column, allowLike, allowIn);
		}
		if (!(node instanceof ComparisonExpression))
			return null;
		ComparisonExpression c = (ComparisonExpression) node;
		Operator op = c.getOperator();
		boolean match = op == Operator.EQUAL || op == Operator.LIKE && allowLike || op == Operator.IN && allowIn;
		return match && c.getLeft() instanceof ColumnReference
				&& StringUtil.namesEqual(column, ((ColumnReference) c.getLeft()).getName()) ? c : null;
	}
}
