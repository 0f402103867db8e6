/*
 * Wraps inner and forwards Cursor and ValueSource calls to it when inner supports them, reporting
 * to monitor unless silent is set.
 */
package GalnoVex;

class TrackedWrapper extends ResultWrapper implements ValueSource,
                                                                                                  Cursor
{
  protected TrackedWrapper(Task task, AdapterSet adapterSet, Command command)
  {
    super(task, adapterSet, command);
  }

  @Override
  public boolean advance() throws Exception
  {
    if (inner instanceof Cursor)
    {
      if (((Cursor) inner).advance())
      {
        // A report is sent only when a successful advance lands on the end.
        if (((Cursor) inner).isAtEnd() && monitor != null && !silent)
        {
          monitor.report(target, 3, 1);
        }

        return true;
      }

      return false;
    }

    // An inner object that is not a Cursor yields no rows.
    return false;
  }

  @Override
  public boolean isAtEnd()
  {
    if (inner instanceof Cursor)
    {
      return ((Cursor) inner).isAtEnd();
    }

    return false;
  }

  @Override
  public Column[] getColumns()
  {
    if (inner instanceof ValueSource)
    {
      return ((ValueSource) inner).getColumns();
    }

    // No columns are exposed when inner is not a ValueSource.
    return new Column[0];
  }

  @Override
  public Object getValueByName(String name, int columnNumber) throws Exception
  {
    if (inner instanceof ValueSource)
    {
      // Each value read is reported, so the number of reports grows with every column fetched, not
      // just every row.
      if (monitor != null && !silent)
      {
        monitor.report(target, 3, 1);
      }

      return ((ValueSource) inner).getValueByName(name, columnNumber);
    }

    return null;
  }

  @Override
  public Object getValueByIndex(int index) throws Exception
  {
    if (inner instanceof ValueSource)
    {
      if (monitor != null && !silent)
      {
        monitor.report(target, 3, 1);
      }

      return ((ValueSource) inner).getValueByIndex(index);
    }

    return null;
  }
}
