package GalnoVex;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Names and values kept in the order they were first put.
 */
public class PropertyMap extends LinkedHashMap<String, String> {
	public Set<String> keys() {
		return keySet();
	}
}
