/*
 * Wraps a MessageDigest, from the JDK or from Bouncy Castle for RIPEMD160, in a HashAlgorithm
 * whose hashCore, hashFinal and reset go straight to the digest. The helpers read back its hash
 * value and size.
 */
package GalnoVex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.bouncycastle.jcajce.provider.digest.RIPEMD160;

/**
 * Creates hash algorithms by name (SHA1, SHA224, SHA256, SHA384, SHA512, MD5, RIPEMD160).
 */
class HashFactory
{
    static HashAlgorithm create(String name) throws CryptoException
    {
        // Locale.ROOT keeps the upper-casing the same under every default locale.
        String upper = name.toUpperCase(Locale.ROOT);
        MessageDigest md;
        // For example sha256 becomes SHA256, then SHA-256; MD5 goes through unchanged.
        try
        {
            // the JDK has no RIPEMD-160; its names of the SHA family carry a dash: SHA-256
            md = upper.equals("RIPEMD160") ? new RIPEMD160.Digest()
                    : MessageDigest.getInstance(upper.startsWith("SHA") ? "SHA-" + upper.substring(3) : upper);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CryptoException("Hash algorithm " + name + " is not supported.");
        }
        HashAlgorithm hash = new HashAlgorithm()
        {
            @Override
            public void reset()
            {
                md.reset();
            }

            @Override
            protected void hashCore(byte[] data, int offset, int length)
            {
                md.update(data, offset, length);
            }

            @Override
            protected byte[] hashFinal()
            {
                return md.digest();
            }
        };
        // In bits: SHA-256 gives 32 bytes, so 256.
        hash.hashSizeValue = md.getDigestLength() * 8;
        return hash;
    }

    /**
     * The array itself, not a copy; null until a final block is hashed.
     */
    static byte[] getHash(HashAlgorithm hash)
    {
        return hash.hashValue;
    }

    static int getHashSize(HashAlgorithm hash)
    {
        return hash.hashSizeValue;
    }
}
