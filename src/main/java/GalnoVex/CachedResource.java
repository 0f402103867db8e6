package GalnoVex;

/**
 * Something an execution context holds for its expressions and releases by dispose.
 */
interface CachedResource {
	void dispose() throws Exception;
}
