package GalnoVex;

/**
 * Base class of the hash algorithms that take a secret key.
 */
public abstract class KeyedHash extends HashAlgorithm
{
    // the secret key in use
    protected byte[] keyValue;

    public abstract void setKey(byte[] key);
}
