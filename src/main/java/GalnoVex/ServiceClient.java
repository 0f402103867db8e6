package GalnoVex;

import java.util.HashMap;
import java.util.Map;

/**
 * The client that lookups such as the project id are sent with. It records the entity types a
 * connector registers for reading.
 */
public class ServiceClient extends RequestTransport {
	private final Map<Class<?>, EntityAccess.Mode> entityTypes = new HashMap<>();

	public void registerEntityType(Class<?> type, EntityAccess.Mode mode) {
		entityTypes.put(type, mode);
	}
}
