/*
 * SPLIT cuts the text at a separator and returns one piece chosen by a one-based or negative
 * position.
 */
package GalnoVex;

import java.sql.Types;

public class SplitFunction extends ScalarFunction
{
  public SplitFunction()
  {
    super("SPLIT", Types.VARCHAR, 3, 3);
  }

  @Override
  public Object evaluate(EvaluationContext d, Object[] paras) throws Exception
  {
    checkArguments(paras);
    if (isNull(paras[0]) || isNull(paras[1]) || isNull(paras[2]))
      return null;

    String text = converter.asString(paras[0], null);
    // Only the first character of the separator text is used.
    String separators = converter.asString(paras[1], null);
    if (Util.isNullOrEmpty(separators))
      return null;

    int n = converter.asInt(paras[2], 1);

    String[] cols = Util.split(text, separators.charAt(0));

    // Positive n counts from one, negative from the end: for "a,b,c", 2 gives "b", -1 gives "c",
    // and 0 yields null.
    if (n < 0)
    {
      n += cols.length;
    }
    else
    {
      n--;
    }

    if (n < 0 || n >= cols.length)
      return null;

    return cols[n];
  }

}
