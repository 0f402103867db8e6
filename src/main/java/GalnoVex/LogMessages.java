package GalnoVex;

/**
 * Tags of log entries.
 */
class LogMessages {
	static final String METADATA_ERROR = "MetadataError";
}
