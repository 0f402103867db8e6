package GalnoVex;

/**
 * A parameter reference such as @name; its value is looked up in the execution context.
 */
public class ParameterExpression extends Expression {
	private final String parameterName;

	public ParameterExpression(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) {
		return ctx.getAttribute(parameterName);
	}
}
