package GalnoVex;

/**
 * The part of the driver a log entry comes from.
 */
public enum LogSource {
	FUNCTION
}
