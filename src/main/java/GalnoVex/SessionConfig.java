package GalnoVex;

/**
 * The configuration a ProviderSession is given.
 */
public interface SessionConfig {
}
