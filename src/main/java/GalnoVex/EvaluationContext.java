package GalnoVex;

/**
 * What a function sees of the connection it runs for: the type its result is wanted in, if any,
 * and the services (such as the log).
 */
public class EvaluationContext {
	private final TypeInfo targetType;
	private final ServiceLocator services;

	public EvaluationContext(TypeInfo targetType, ServiceLocator services) {
		this.targetType = targetType;
		this.services = services;
	}

	public TypeInfo getTargetType() {
		return targetType;
	}

	public ServiceLocator getServices() {
		return services;
	}
}
