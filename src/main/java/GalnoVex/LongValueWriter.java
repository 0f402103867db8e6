/*
 * A ColumnRow whose column 0 takes a string and column 1 a long.
 */
package GalnoVex;

class LongValueWriter extends ColumnRow
{
  public LongValueWriter()
  {
    super();
    setType(varLongValue(41L));
    setFlags(192);
  }

  public void writeString(String value)
  {
    setColumn(stringValue(value), 0);
  }

  public void writeLong(long value)
  {
    setColumn(longValue(value), 1);
  }
}
