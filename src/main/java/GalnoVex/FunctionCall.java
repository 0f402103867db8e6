/*
 * Evaluates its arguments against the row, then looks up the function by name in the scope and
 * calls it with the scope's context and those values.
 */
package GalnoVex;

import java.util.List;

/**
 * A call of a function of the scope by name, with the arguments' values put in argumentValues.
 */
class FunctionCall extends Expression {
	private final FunctionScope scope;
	private final String name;
	private final List<Expression> arguments;
	/**
	 * Reused by every eval: each call overwrites it, so the array a function receives holds the
	 * latest call's values.
	 */
	protected final Object[] argumentValues;

	FunctionCall(FunctionScope scope, String name, List<Expression> arguments) {
		this.scope = scope;
		this.name = name;
		this.arguments = arguments;
		this.argumentValues = new Object[arguments.size()];
	}

	int getArgumentCount() {
		return arguments.size();
	}

	Expression getArgument(int i) {
		return arguments.get(i);
	}

	ScalarFunction resolveFunction(ExecutionContext ctx) {
		return scope.getFunction(name);
	}

	EvaluationContext resolveTarget(ExecutionContext ctx) {
		return scope.getContext();
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		for (int i = 0; i < argumentValues.length; i++)
			argumentValues[i] = arguments.get(i).eval(ctx, info);
		return resolveFunction(ctx).evaluate(resolveTarget(ctx), argumentValues);
	}
}
