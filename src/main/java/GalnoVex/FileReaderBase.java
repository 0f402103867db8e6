package GalnoVex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the readers of a file: readers of one file share its lock.
 */
abstract class FileReaderBase {
	private static final Map<String, SharedLock> LOCKS = new ConcurrentHashMap<>();
	protected String source;

	protected FileReaderBase(String source, CursorInfo info) {
		this.source = source;
	}

	protected SharedLock getLock() {
		return LOCKS.computeIfAbsent(source, name -> new SharedLock());
	}
}
