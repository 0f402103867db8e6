package GalnoVex;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the expressions of one evaluation, such as parsers cached under a key.
 */
public class ExecutionContext {
	private final Map<String, Object> attributes = new HashMap<>();

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}
