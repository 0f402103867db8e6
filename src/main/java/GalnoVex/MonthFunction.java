/*
 * Implements one-argument MONTH: null input yields null, and any other argument is converted to a
 * date with default DateOptions and its month returned.
 */
package GalnoVex;

import java.sql.Types;

public class MonthFunction extends ScalarFunction
{
	public MonthFunction()
	{
		super("MONTH", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] parameters)
			throws Exception
	{
		checkArguments(parameters);

		if (isNull(parameters[0]))
		{
			return null;
		}

		return converter.toDate(parameters[0], new DateOptions()).getMonth();
	}
}
