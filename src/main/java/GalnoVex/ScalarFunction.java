package GalnoVex;

/**
 * Base of the SQL functions: a name, the SQL type of the result (java.sql.Types, -99 when it
 * follows the arguments) and the least and most number of arguments it takes.
 */
public abstract class ScalarFunction {
	protected final TypeConverter converter = new TypeConverter();
	protected final String name;
	protected final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	protected ScalarFunction(String name, int sqlType, int minArgs, int maxArgs) {
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public String getName() {
		return name;
	}

	public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

	protected void checkArguments(Object[] args) throws DataException {
		if (args.length < minArgs || args.length > maxArgs)
			throw FunctionErrors.create(name, "{0} takes {1} to {2} arguments, not {3}.", name, minArgs, maxArgs, args.length);
	}

	protected boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * True for a function that gives its first non-null argument and so need not evaluate the rest.
	 */
	public boolean isReturnFirstNonNullOnly() {
		return false;
	}
}
