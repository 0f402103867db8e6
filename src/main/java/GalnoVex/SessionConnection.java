package GalnoVex;

/**
 * The connection of a ProviderSession.
 */
public interface SessionConnection {
}
