package GalnoVex;

/**
 * Implementations receive each reported error as one exception instance.
 */
public interface ErrorListener
{
  /**
   * @param error Instance of the error.
   */
  public void onError(Exception error);
}
