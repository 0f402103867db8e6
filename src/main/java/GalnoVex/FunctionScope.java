package GalnoVex;

import java.util.Map;
import java.util.TreeMap;

/**
 * The functions a statement can call, by name in any case, and the context they run in.
 */
class FunctionScope {
	private final Map<String, ScalarFunction> functions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final EvaluationContext context;

	FunctionScope(EvaluationContext context, ScalarFunction... functions) {
		this.context = context;
		for (ScalarFunction f : functions)
			this.functions.put(f.getName(), f);
	}

	ScalarFunction getFunction(String name) {
		ScalarFunction f = functions.get(name);
		if (f == null)
			throw new DataException("Function", "Unknown function " + name + ".");
		return f;
	}

	EvaluationContext getContext() {
		return context;
	}
}
