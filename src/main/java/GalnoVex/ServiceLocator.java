package GalnoVex;

/**
 * Gives the services of a connection to the code that runs for it.
 */
public interface ServiceLocator {
	EventLog getLog();
}
