package GalnoVex;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the expressions of one evaluation, such as parsers cached under a key.
 */
public class ExecutionContext implements AutoCloseable {
	private final Map<String, Object> attributes = new HashMap<>();

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * Releases the cached resources the context holds.
	 */
	@Override
	public void close() throws Exception {
		for (Object value : attributes.values())
			if (value instanceof CachedResource)
				((CachedResource) value).dispose();
		attributes.clear();
	}
}
