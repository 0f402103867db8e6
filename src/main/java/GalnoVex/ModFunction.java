/*
 * MOD returns the remainder of its two arguments, or null when either is null.
 */
package GalnoVex;

public class ModFunction extends ScalarFunction
{
  public ModFunction()
  {
    super("MOD", -99, 2, 2);
  }

  @Override
  public Object evaluate(EvaluationContext d, Object[] paras) throws Exception
  {
    checkArguments(paras);
    if (isNull(paras[0]) || isNull(paras[1]))
      return null;

    // The widest operand type picks the arithmetic: double, then float, long, short when both are
    // short, otherwise int.
    if (paras[0] instanceof Double || paras[1] instanceof Double)
    {
      return converter.asDouble(paras[0], 0.0) % converter.asDouble(paras[1], 0.0);
    }
    else if (paras[0] instanceof Float || paras[1] instanceof Float)
    {
      return converter.asFloat(paras[0], 0.0f) % converter.asFloat(paras[1], 0.0f);
    }
    else if (paras[0] instanceof Long || paras[1] instanceof Long)
    {
      // Java's remainder keeps the dividend's sign, so -7 MOD 3 gives -2; a zero divisor throws
      // for long, int and short but gives NaN in the double and float branches.
      return converter.asLong(paras[0], 0l) % converter.asLong(paras[1], 0l);
    }
    else if (paras[0] instanceof Short && paras[1] instanceof Short)
    {
      // Short operands are promoted by %, so this branch returns an Integer, not a Short.
      return converter.asShort(paras[0], (short) 0) % converter.asShort(paras[1], (short) 0);
    }

    return converter.asInt(paras[0], 0) % converter.asInt(paras[1], 0);
  }
}
