package GalnoVex;

/**
 * The state a QueryStep changes.
 */
public interface QueryState
{
}
