/*
 * A query step exposes its text and applies itself to a QueryState.
 */
package GalnoVex;

public abstract interface QueryStep
{
	public abstract String getText();

	public abstract void apply(QueryState state)
			throws ProviderException;
}
