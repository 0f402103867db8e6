/*
 * Tells whether an expression node is a ParameterExpression.
 */
package GalnoVex;

class ExpressionChecks {
	static boolean isParameter(Expression e) {
		return e instanceof ParameterExpression;
	}
}
