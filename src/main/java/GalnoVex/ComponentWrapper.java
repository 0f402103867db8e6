package GalnoVex;

/**
 * Base of the wrappers around a component; subclasses forward their calls to component.
 */
abstract class ComponentWrapper
{
	protected final WrapperContext context;
	protected final Component component;
	protected final WrapperOptions options;

	protected ComponentWrapper(WrapperContext context, Component component, WrapperOptions options)
	{
		this.context = context;
		this.component = component;
		this.options = options;
	}
}
