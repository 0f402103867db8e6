package GalnoVex;

/**
 * The options a ProviderSession is given.
 */
public interface SessionOptions {
}
