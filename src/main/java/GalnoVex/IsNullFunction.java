/*
 * Implements two-argument ISNULL. The first argument is returned unless it is null or converts to
 * an empty string, in which case the second is returned. The result is converted to the context's
 * target type when one is set.
 */
package GalnoVex;

class IsNullFunction extends ScalarFunction
{
	private boolean returnFirstNonNullOnly;

	public IsNullFunction()
	{
		this(false);
	}

	public IsNullFunction(boolean returnFirstNonNullOnly)
	{
		super("ISNULL", -99, 2, 2);
		this.returnFirstNonNullOnly = returnFirstNonNullOnly;
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] parameters) throws Exception
	{
		checkArguments(parameters);

		Object result = null;
		// An empty string counts as missing, so ISNULL('', 'x') returns 'x'.
		if ((parameters[0] != null)
				&& (converter.asString(parameters[0], null).length() > 0))
		{
			result = parameters[0];
		} else
		{
			result = parameters[1];
		}

		TypeInfo typeInfo = context.getTargetType();
		if (typeInfo != null)
		{
			return converter
					.convert(result, typeInfo.dataType, typeInfo.scale, null);
		}

		return result;
	}

	@Override
	public boolean isReturnFirstNonNullOnly()
	{
		return returnFirstNonNullOnly;
	}
}
