/*
 * Evaluates a function call whose first argument is swapped for an incremental JSON navigator kept
 * in the execution context under that argument's key. Repeated evaluations in the same context
 * reuse that navigator, so the body is fed to it only once. The remaining arguments are evaluated
 * on every call and passed with the navigator to the resolved scalar function. The holder class
 * owns the navigator and closes it in dispose.
 */
package GalnoVex;

import java.util.List;

final class CachedExpression extends FunctionCall{

	public CachedExpression(FunctionScope scope, String name, List<Expression> params) {
		super(scope, name, params);
	}

	/**
	 * Evaluates the function, reusing a parser cached in the context under the key of the first argument.
	 */
	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		// if no arguments are passed, return null value
		if(getArgumentCount() <= 0) {
			return null;
		}
		
		// get first function argument
		Expression firstarg = getArgument(0);
		// Without a keyed first argument there is no cache key, so evaluation falls back to the
		// ordinary function call.
		if (!(firstarg instanceof KeyedExpression)) {
			return super.eval(ctx, info);
		}
		
		String expressionKey = ((KeyedExpression)firstarg).getKey();
		ParserHolder pc = (ParserHolder)ctx.getAttribute(expressionKey);
		// The first argument is evaluated only when nothing is cached under its key. If the body
		// is empty, null is returned and nothing is stored, so the next call tries again.
		if (pc == null) {
			String body = (String)firstarg.eval(ctx, info);
			if (TextUtil.isEmpty(body)) {
				return null;
			}
				
			pc = new ParserHolder();
			pc.appendText(body);
			ctx.setAttribute(expressionKey, pc);
		}
		
		ScalarFunction func = resolveFunction(ctx);
		
		// Slot 0 gets the cached navigator instead of the first argument's value, while slots 1
		// onward are evaluated fresh.
		argumentValues[0] = pc.parser;
		for(int i=1;i<argumentValues.length;i++)
			argumentValues[i] = getArgument(i).eval(ctx,info);
		
		return func.evaluate(resolveTarget(ctx), argumentValues);
	}
	
	class ParserHolder implements CachedResource {
		public final JsonNavigator parser = new JsonNavigator(null);
		
		public ParserHolder() {
			// Incremental mode lets text be fed in with feed instead of being read from a source
			// at construction.
			parser.setIncremental(true);
			parser.setOption("CacheContent=False");
			parser.setOption("FireEventsOnBrackets=True");
			parser.setOption("StringProcessingOptions=1");
		}
		
		public void appendText(String text) {
			parser.feed(text);
		}
		
		@Override
		public void dispose() throws Exception {
			parser.close();
		}
		
	}
}
