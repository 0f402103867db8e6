package GalnoVex;

class LongValueWriter extends TokenWriter
{
  public LongValueWriter()
  {
    super();
    // Type and flags are fixed here; the write methods only set the value.
    setType(toTypeCode(41L));
    setFlags(192);
  }

  public void writeString(String value)
  {
    setValue(encodeString(value), 0);
  }

  public void writeLong(long value)
  {
    setValue(encodeLong(value), 1);
  }
}
