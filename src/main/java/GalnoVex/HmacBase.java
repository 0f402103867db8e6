package GalnoVex;

/**
 * Base class Hash-based Message Authentication Code (HMAC)
 */
abstract class HmacBase extends KeyedHash
{
    // whether hashing of the message has started
    private boolean m_hashStarted = false;
    // hash algorithm for the inner pass
    private HashAlgorithm m_hashInner = null;
    // hash algorithm for the outer pass
    private HashAlgorithm m_hashOuter = null;
    // Size of the internal block in bytes
    private int m_blockSize = 64;
    // the key xored with the inner pad
    private byte[] m_Kinner;
    // the key xored with the outer pad
    private byte[] m_Kouter;
    // this array caches transformed blocks
    private byte[] m_block = null;
    // how many bytes in m_block are filled
    private int m_blockFill = 0;
    // the hash algorithm name
    private String m_algorithm;

    /**
     * Constructs a new instance of HmacBase class.
     *
     * @param hashAlgorithm
     *            The name of the hash algorithm to use as the base.
     * @param key
     *            Secret key to use for the hash code.
     */
    protected HmacBase(String hashAlgorithm, byte[] key) throws CryptoException
    {
        // The order is required. configureAlgorithm sizes the pad arrays, and initialize creates
        // the digest that setKey uses to hash long keys.
        configureAlgorithm(hashAlgorithm);
        initialize(hashAlgorithm);
        setKey(key);
    }

    /**
     * Retrieves the block size of the algorithm by name and sets the block size variable.
     *
     * @param hashAlgorithm
     *            The name of the hash algorithm to use as the base.
     */
    public void configureAlgorithm(String hashAlgorithm) throws CryptoException
    {
        // Block sizes in bytes: 64 for SHA-1, SHA-224, SHA-256, MD5 and RIPEMD-160; 128 for
        // SHA-384 and SHA-512.
        if (TextCompare.equalsIgnoreCase(hashAlgorithm, "SHA1"))
        {
            m_blockSize = 64;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "SHA224"))
        {
            m_blockSize = 64;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "SHA256"))
        {
            m_blockSize = 64;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "SHA384"))
        {
            m_blockSize = 128;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "SHA512"))
        {
            m_blockSize = 128;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "MD5"))
        {
            m_blockSize = 64;
        }
        else if (TextCompare.equalsIgnoreCase(hashAlgorithm, "RIPEMD160"))
        {
            m_blockSize = 64;
        }
        else
        {
            // Any other name is rejected before any array or digest is created.
            throw new CryptoException("Keyed hash algorithm " + hashAlgorithm + " is not supported.");
        }
        m_Kinner = new byte[m_blockSize];
        m_Kouter = new byte[m_blockSize];
    }

    /**
     * Creates the inner and outer hash algorithms for the specified algorithm name.
     *
     * @param hashAlgorithm
     *            Name of the hash algorithm.
     */
    public void initialize(String hashAlgorithm) throws CryptoException
    {
        m_algorithm = hashAlgorithm;
        m_hashInner = createDigest(m_algorithm);
        m_hashOuter = createDigest(m_algorithm);

        m_hashStarted = false;
        // The hash size is in bits, so SHA-256 gives 256 and a 32-byte result.
        hashSizeValue = HashFactory.getHashSize(m_hashOuter);
        hashValue = new byte[(hashSizeValue / 8)];
    }

    /**
     * Sub-classes to override to change the hash algorithm
     * @param algorithmName The name of the algorithm to instance a hashing object.
     * @return Hash object
     */
    protected HashAlgorithm createDigest(String algorithmName) throws CryptoException {
        return HashFactory.create(algorithmName);
    };

    /**
     * Set the key to be used for the keyed hash value.
     *
     * @param key
     *            Secret key to use for the hash code.
     */
    @Override
    public void setKey(byte[] key) throws CryptoException
    {
        // The key is fixed once data has been hashed; reset allows it to be set again.
        if (m_hashStarted)
        {
            throw new CryptoException("Cannot set key once hashing has begun.");
        }
        if (key == null)
        {
            // no key specified, do the best we can!
            keyValue = new byte[0];
        }
        else
        {
            // A key longer than the block is replaced by its hash. A 100-byte key with SHA-256
            // becomes 32 bytes.
            if (key.length > m_blockSize)
            {
                keyValue = m_hashInner.computeHash(key);
            }
            else
            {
                keyValue = (byte[]) key.clone();
            }
        }
        // Pads are zeroed first, so a shorter key is padded with zeros to the block size.
        for (int i = 0; i < m_blockSize; i++)
        {
            m_Kinner[i] = 0;
            m_Kouter[i] = 0;
        }
        System.arraycopy(keyValue, 0, m_Kinner, 0, keyValue.length);
        System.arraycopy(keyValue, 0, m_Kouter, 0, keyValue.length);
        for (int i = 0; i < m_blockSize; i++)
        {
            // HMAC inner pad 0x36 and outer pad 0x5C, applied across the whole block.
            m_Kinner[i] ^= 0x36;
            m_Kouter[i] ^= 0x5C;
        }
    }

    @Override
    public void reset() throws CryptoException
    {
        // Clears the started state and the buffer but keeps the key, so the same key can hash a
        // new message.
        m_hashStarted = false;
        m_blockFill = 0;

        m_hashInner.reset();
        m_hashOuter.reset();
    }

    /**
     * Update the cached hash value.
     * @param data The buffer with the data to hash.
     * @param offset
     *            Starting offset used when processing an array of bytes.
     * @param length
     *            The length of bytes to use in the hash code calculation.
     */
    @Override
    protected void hashCore(byte[] data, int offset, int length) throws CryptoException {
        // The inner hash is started lazily with the key XOR inner pad block, the first time data
        // arrives.
        if (!m_hashStarted) {
            m_hashInner.reset();
            m_hashInner.transformBlock(m_Kinner, 0, m_blockSize, m_Kinner, 0);
            m_block = new byte[m_blockSize];
            m_hashStarted = true;
        }
        int currentPos = 0;
        while (currentPos < length) {
            // Data is gathered into full blocks. With block 64, fill 60 and length 10, 4 bytes
            // complete the block and 6 are carried over.
            int needed = Math.min(m_block.length - m_blockFill, length - currentPos); 
            System.arraycopy(data, offset + currentPos, m_block, m_blockFill, needed); 
            m_blockFill += needed; 
            currentPos += needed; 
            if (m_blockFill == m_block.length) {
                m_hashInner.transformBlock(m_block, 0, m_block.length, m_block, 0);
                m_blockFill = 0;
            }
        }
    }

    /**
     * Finishes the hash computation and returns the hash value.
     * @return A byte array consisting of the computed hash.
     */
    @Override
    protected byte[] hashFinal() throws CryptoException {
        // special handling when we transform final block 
        m_hashInner.transformFinalBlock(m_block, 0, m_blockFill); 
        // The inner hash covers the inner pad block, the message and the remaining partial block.
        m_blockFill = 0;

        byte[] processedKey = HashFactory.getHash(m_hashInner);
        m_hashOuter.reset();
        // The outer hash is computed over the key XOR outer pad, followed by the inner result.
        m_hashOuter.transformBlock(m_Kouter, 0, m_blockSize, m_Kouter, 0);
        m_hashOuter.transformFinalBlock(processedKey, 0, processedKey.length);
        System.arraycopy(HashFactory.getHash(m_hashOuter), 0, hashValue, 0, (hashSizeValue / 8));
        return hashValue;
    }
}
