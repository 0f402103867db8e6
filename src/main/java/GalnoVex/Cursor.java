package GalnoVex;

/**
 * Moves over result rows one at a time.
 */
interface Cursor
{
  /**
   * Moves to the next row; false when there is none.
   */
  boolean advance() throws Exception;

  boolean isAtEnd();
}
