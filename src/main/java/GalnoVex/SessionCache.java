package GalnoVex;

/**
 * Values kept for the session of a data source.
 */
class SessionCache {
	static Object get(DataSource source, String key) {
		return source.cache.get(key);
	}

	static void put(DataSource source, String key, Object value) {
		source.cache.put(key, value);
	}
}
