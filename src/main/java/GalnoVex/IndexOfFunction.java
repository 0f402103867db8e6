/*
 * INDEXOF locates the second, and optionally third, argument within the first through TextSearch,
 * returning an integer.
 */
package GalnoVex;

import java.sql.Types;

public class IndexOfFunction extends ScalarFunction
{
  private static final TextSearch helper = new TextSearch();

  public IndexOfFunction()
  {
    super("INDEXOF", Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(EvaluationContext d, Object[] paras) throws Exception
  {
    checkArguments(paras);

    // Only the first two arguments are checked for null; a null third one goes on to the search.
    if (isNull(paras[0]) || isNull(paras[1]))
      return null;

    String k;
    if (paras.length == 2)
    {
      k = helper.indexOf(converter.asString(paras[0], null),
                         new String[]{converter.asString(paras[1], null)});
    }
    else
    {
      k = helper.indexOf(converter.asString(paras[0], null),
                         new String[]{converter.asString(paras[1], null), converter.asString(paras[2], null)});
    }

    // TextSearch returns text, so a result that cannot be read as an int becomes -1.
    return converter.asInt(k, -1);
  }
}
