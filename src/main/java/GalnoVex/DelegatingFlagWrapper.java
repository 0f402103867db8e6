/*
 * Wraps a component and forwards evaluateFlag and getFlag to it when it implements FlagSource;
 * otherwise both report false.
 */
package GalnoVex;

class DelegatingFlagWrapper extends ComponentWrapper implements FlagSource
{
	protected DelegatingFlagWrapper(WrapperContext context, Component component, WrapperOptions options)
	{
		super(context, component, options);
	}

	@Override
	public boolean evaluateFlag() throws Exception
	{
		if ((this.component instanceof FlagSource))
		{
			return ((FlagSource) this.component).evaluateFlag();
		}

		return false;
	}

	@Override
	public boolean getFlag()
	{
		if ((this.component instanceof FlagSource))
		{
			return ((FlagSource) this.component).getFlag();
		}

		return false;
	}
}
