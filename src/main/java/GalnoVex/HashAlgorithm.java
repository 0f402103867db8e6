package GalnoVex;

/**
 * Base class of the hash algorithms: data goes in through hashCore, hashFinal ends the message.
 */
public abstract class HashAlgorithm
{
    // size of the hash value in bits
    protected int hashSizeValue;
    // the hash value of the last finished message
    protected byte[] hashValue;

    /**
     * Makes the algorithm ready for a new message.
     */
    public abstract void reset();

    protected abstract void hashCore(byte[] data, int offset, int length);

    protected abstract byte[] hashFinal();

    /**
     * Hashes the whole array as one message and returns a copy of the hash value.
     */
    public byte[] computeHash(byte[] data)
    {
        transformFinalBlock(data, 0, data.length);
        return hashValue.clone();
    }

    /**
     * Hashes a part of the message, copying the input to the output array when it is another place.
     */
    public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
    {
        hashCore(input, offset, length);
        if (output != null && (output != input || outputOffset != offset))
        {
            System.arraycopy(input, offset, output, outputOffset, length);
        }
        return length;
    }

    /**
     * Hashes the last part of the message, keeps the hash value and makes ready for a new message.
     */
    public void transformFinalBlock(byte[] input, int offset, int length)
    {
        hashCore(input, offset, length);
        hashValue = hashFinal();
        reset();
    }
}
