package GalnoVex;

/**
 * Gives the columns of a result and the values of its current row.
 */
interface ValueSource
{
  Column[] getColumns();

  Object getValueByName(String name, int columnNumber) throws Exception;

  Object getValueByIndex(int index) throws Exception;
}
