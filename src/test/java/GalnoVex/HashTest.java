package GalnoVex;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HashTest {
    // HmacBase is abstract: a caller subclasses it.
    static class Hmac extends HmacBase {
        Hmac(String algorithm, byte[] key) {
            super(algorithm, key);
        }
    }

    static final byte[] JEFE = "Jefe".getBytes(US_ASCII);
    static final byte[] WHAT = "what do ya want for nothing?".getBytes(US_ASCII);

    static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    static byte[] mac(String name, byte[] key, byte[] data) throws Exception {
        Mac m = Mac.getInstance("Hmac" + name);
        m.init(new SecretKeySpec(key, "Hmac" + name));
        return m.doFinal(data);
    }

    static byte[] aa(int n) {
        byte[] k = new byte[n];
        Arrays.fill(k, (byte) 0xaa);
        return k;
    }

    @Test
    void md4MatchesRfc1320() {
        Md4Digest md4 = new Md4Digest();
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(md4.computeHash("abc".getBytes(US_ASCII))));
        // 62 bytes: the length no longer fits after the 0x80 marker, so an extra padding block
        byte[] alnum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".getBytes(US_ASCII);
        assertEquals("043f8582f241db351ce627e153e7f0e4", hex(md4.computeHash(alnum)));
        // 80 bytes fed in two pieces that straddle the first block boundary
        byte[] digits = "1234567890".repeat(8).getBytes(US_ASCII);
        md4.transformBlock(digits, 0, 60, null, 0);
        md4.transformFinalBlock(digits, 60, 20);
        assertEquals("e33b4ddc9c38f2199c3e7b164fcc0536", hex(HashFactory.getHash(md4)));
        assertEquals(128, HashFactory.getHashSize(md4));
        // every length around the 56-byte edge and the block ends, against Bouncy Castle's MD4
        for (int n = 0; n <= 130; n++) {
            byte[] data = Arrays.copyOf(digits, n), ref = new byte[16];
            org.bouncycastle.crypto.digests.MD4Digest bc = new org.bouncycastle.crypto.digests.MD4Digest();
            bc.update(data, 0, n);
            bc.doFinal(ref, 0);
            assertArrayEquals(ref, md4.computeHash(data), "length " + n);
        }
    }

    @Test
    void hmacSha256Rfc4231() {
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                hex(new Hmac("sha256", JEFE).computeHash(WHAT)));
    }

    @Test
    void everyJdkAlgorithmMatchesMacWithShortAndLongKeys() throws Exception {
        // 131 bytes is longer than the 64- and 128-byte blocks, so the key is hashed first
        for (String name : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5" }) {
            for (byte[] key : new byte[][] { JEFE, aa(131) }) {
                assertArrayEquals(mac(name, key, WHAT), new Hmac(name, key).computeHash(WHAT), name);
            }
        }
    }

    @Test
    void ripemd160MatchesRfc2286() {
        assertEquals("dda6c0213a485a9e24f4742064a7f033b43c4069", hex(new Hmac("RIPEMD160", JEFE).computeHash(WHAT)));
        // test case 6: an 80-byte key, longer than the block
        byte[] data = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes(US_ASCII);
        assertEquals("6466ca07ac5eac29e1bd523e5ada7605b791fd8b", hex(new Hmac("RIPEMD160", aa(80)).computeHash(data)));
    }

    @Test
    void keyIsFixedOnceHashingBeganAndResetStartsANewMessage() throws Exception {
        Hmac h = new Hmac("SHA256", JEFE);
        h.transformBlock(WHAT, 0, 10, null, 0);
        assertThrows(CryptoException.class, () -> h.setKey(aa(20)));
        h.reset();
        // a message of 150 bytes in pieces that cross the 64-byte blocks of the inner hash
        byte[] msg = "0123456789abcde".repeat(10).getBytes(US_ASCII);
        h.transformBlock(msg, 0, 60, null, 0);
        h.transformBlock(msg, 60, 70, null, 0);
        h.transformFinalBlock(msg, 130, 20);
        assertArrayEquals(mac("SHA256", JEFE, msg), HashFactory.getHash(h));
        // the finished message leaves the same key ready for the next one
        assertArrayEquals(mac("SHA256", JEFE, WHAT), h.computeHash(WHAT));
        h.setKey(aa(20));
        assertArrayEquals(mac("SHA256", aa(20), WHAT), h.computeHash(WHAT));
    }

    @Test
    void unknownAlgorithmIsRefused() {
        assertThrows(CryptoException.class, () -> new Hmac("MD4", JEFE));
        assertThrows(CryptoException.class, () -> new Hmac(null, JEFE));
    }
}
