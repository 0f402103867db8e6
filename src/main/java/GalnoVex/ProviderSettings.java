package GalnoVex;

/**
 * How a metadata provider writes the names of the columns it builds: URL-encoded (encodeNames) or
 * with each character other than a letter, digit or "_" written as "_" (normalizeNames).
 */
class ProviderSettings {
	public boolean encodeNames;
	public boolean normalizeNames;
}
