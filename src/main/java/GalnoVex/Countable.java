package GalnoVex;

/**
 * Implemented by record sets that can report their size.
 */
interface Countable
{
  /**
   * Gets the number of records in this recordset.
   *
   * @return Number of records.
   */
  public int count();
}
