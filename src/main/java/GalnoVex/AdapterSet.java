package GalnoVex;

/**
 * The result a wrapper adapts: a Cursor, a ValueSource, both, or any other object.
 */
class AdapterSet
{
  private final Object result;

  AdapterSet(Object result)
  {
    this.result = result;
  }

  Object getResult()
  {
    return result;
  }
}
