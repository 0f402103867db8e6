package GalnoVex;

/**
 * The Md4Digest class implements the MD4 hash algorithm.
 */
public class Md4Digest extends HashAlgorithm {

    /**
     * The state of the digest.
     */
    private int[] state;

    /**
     * The buffer to hold the input block.
     */
    private byte[] buffer;

    /**
     * The current input block, converted to integers in the right byte order.
     */
    private int[] words;

    /**
     * The number of bytes in the buffer.
     */
    private int bufferOffset;

    /**
     * The number of bytes that have been digested.
     */
    private long byteCount;

    /**
     * Creates a new Md4Digest object.
     */
    public Md4Digest() {
        // One 64-byte MD4 block, held as raw bytes and as 16 little-endian 32-bit words.
        state = new int[4];
        buffer = new byte[64];
        words = new int[16];
        bufferOffset = 0;
        byteCount = 0;
        hashSizeValue = 128;
        reset();
    }

    @Override
    public void reset() {
        bufferOffset = 0;
        byteCount = 0;

        // Initialize the state
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    /**
     * Updates the digest from a specified input.
     */
    @Override
    protected void hashCore(byte[] input, int offset, int length) {

        // While there are bytes to digest
        while (length > 0) {

            // Compute the minimum number of bytes to get a block
            int size = Math.min(length, 64 - bufferOffset);

            // Buffer the data and update the offsets
            System.arraycopy(input, offset, buffer, bufferOffset, size);
            length -= size;
            offset += size;
            byteCount = byteCount + size;
            bufferOffset = bufferOffset + size;

            // Process the block if full
            if (bufferOffset == 64) {
                // processBlock() resets bufferOffset to 0, so the loop goes on filling a fresh
                // block. Example: with 60 bytes buffered and 10 more in, 4 bytes complete the
                // block and 6 start the next.
                processBlock();
            }
        }
    }

    @Override
    protected byte[] hashFinal() {
        // The 0x80 marker always fits, because hashCore() processes a full buffer at once, leaving
        // bufferOffset at 63 or less here.
        buffer[bufferOffset++] = (byte) 0x80;
        // The 8-byte length needs bytes 56 to 63. Past 56 it cannot fit, so this block is
        // zero-padded and processed first. Example: 60 bytes buffered, 61 after the marker, so one
        // extra block.
        if (bufferOffset > 56) {
            while (bufferOffset < 64) {
                buffer[bufferOffset] = 0;
                bufferOffset++;
            }
            processBlock();
        }
        while (bufferOffset < 56) {
            buffer[bufferOffset] = 0;
            bufferOffset++;
        }
        // byteCount is overwritten here, and the loop below shifts it to 0. The 64-bit bit count
        // wraps for inputs of 2^61 bytes or more.
        byteCount = byteCount * 8; // Multiply by 8 to get value in bits rather
                                   // than bytes.
        while (bufferOffset < 64) {
            buffer[bufferOffset++] = (byte) (byteCount & 0xff);
            buffer[bufferOffset++] = (byte) (byteCount >>> 8 & 0xff);
            buffer[bufferOffset++] = (byte) (byteCount >>> 16 & 0xff);
            buffer[bufferOffset++] = (byte) (byteCount >>> 24 & 0xff);
            byteCount = byteCount >>> 32;
        }
        processBlock();
        // Convert state to array of byte
        hashValue = new byte[16];
        // Output is each state word in little-endian order. The state is zeroed afterwards, so
        // reset() is required before the object can hash again.
        for (int j, i = j = 0; i < 4; i++) {
            hashValue[j++] = (byte) (state[i] & 0xff);
            hashValue[j++] = (byte) (state[i] >>> 8 & 0xff);
            hashValue[j++] = (byte) (state[i] >>> 16 & 0xff);
            hashValue[j++] = (byte) (state[i] >>> 24 & 0xff);
            state[i] = 0;
        }
        return (hashValue);
    }

    /**
     * Always consumes all 64 buffer bytes, whatever bufferOffset is. Callers must pad the block
     * fully first.
     */
    private void processBlock() {
        int i, pos, a, b, c, d;

        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];

        // Convert the block to integers
        i = 0;
        pos = 0;
        while (i < 16) {
            // Java bytes are signed, so each shifted byte is masked. Without the mask, byte 0x80
            // would become 0xFFFFFF80 and corrupt the higher bytes.
            words[i++] = buffer[pos++] << 0 & 0xff | buffer[pos++] << 8 & 0xff00 | buffer[pos++] << 16 & 0xff0000
                    | buffer[pos++] << 24 & 0xff000000;
        }

        // Round 1
        a = a + ((b & c | ~b & d) + words[0]);
        // The unsigned shift >>> keeps sign bits out of the rotation. A signed >> would break
        // every rotate in the rounds below.
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | ~a & c) + words[1]);
        d = d << 7 | d >>> 25; // rotate left 7.
        c = c + ((d & a | ~d & b) + words[2]);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c & d | ~c & a) + words[3]);
        b = b << 19 | b >>> 13; // rotate left 19.

        a = a + ((b & c | ~b & d) + words[4]);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | ~a & c) + words[5]);
        d = d << 7 | d >>> 25; // rotate left 7.
        c = c + ((d & a | ~d & b) + words[6]);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c & d | ~c & a) + words[7]);
        b = b << 19 | b >>> 13; // rotate left 19.

        a = a + ((b & c | ~b & d) + words[8]);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | ~a & c) + words[9]);
        d = d << 7 | d >>> 25; // rotate left 7.
        c = c + ((d & a | ~d & b) + words[10]);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c & d | ~c & a) + words[11]);
        b = b << 19 | b >>> 13; // rotate left 19.

        a = a + ((b & c | ~b & d) + words[12]);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | ~a & c) + words[13]);
        d = d << 7 | d >>> 25; // rotate left 7.
        c = c + ((d & a | ~d & b) + words[14]);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c & d | ~c & a) + words[15]);
        b = b << 19 | b >>> 13; // rotate left 19.

        // Round 2
        a = a + ((b & c | b & d | c & d) + words[0] + 0x5a827999);
        // Round 2 uses the majority function and the MD4 constant 0x5a827999. Words are taken by
        // column, in the order 0, 4, 8, 12.
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | a & c | b & c) + words[4] + 0x5a827999);
        d = d << 5 | d >>> 27; // rotate left 5.
        c = c + ((d & a | d & b | a & b) + words[8] + 0x5a827999);
        c = c << 9 | c >>> 23; // rotate left 9.
        b = b + ((c & d | c & a | d & a) + words[12] + 0x5a827999);
        b = b << 13 | b >>> 19; // rotate left 13.

        a = a + ((b & c | b & d | c & d) + words[1] + 0x5a827999);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | a & c | b & c) + words[5] + 0x5a827999);
        d = d << 5 | d >>> 27; // rotate left 5.
        c = c + ((d & a | d & b | a & b) + words[9] + 0x5a827999);
        c = c << 9 | c >>> 23; // rotate left 9.
        b = b + ((c & d | c & a | d & a) + words[13] + 0x5a827999);
        b = b << 13 | b >>> 19; // rotate left 13.

        a = a + ((b & c | b & d | c & d) + words[2] + 0x5a827999);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | a & c | b & c) + words[6] + 0x5a827999);
        d = d << 5 | d >>> 27; // rotate left 5.
        c = c + ((d & a | d & b | a & b) + words[10] + 0x5a827999);
        c = c << 9 | c >>> 23; // rotate left 9.
        b = b + ((c & d | c & a | d & a) + words[14] + 0x5a827999);
        b = b << 13 | b >>> 19; // rotate left 13.

        a = a + ((b & c | b & d | c & d) + words[3] + 0x5a827999);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a & b | a & c | b & c) + words[7] + 0x5a827999);
        d = d << 5 | d >>> 27; // rotate left 5.
        c = c + ((d & a | d & b | a & b) + words[11] + 0x5a827999);
        c = c << 9 | c >>> 23; // rotate left 9.
        b = b + ((c & d | c & a | d & a) + words[15] + 0x5a827999);
        b = b << 13 | b >>> 19; // rotate left 13.

        // Round 3
        a = a + ((b ^ c ^ d) + words[0] + 0x6ed9eba1);
        // Round 3 uses XOR parity with the MD4 constant 0x6ed9eba1. The word order 0, 8, 4, 12,
        // ... is fixed by MD4 and must not change.
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a ^ b ^ c) + words[8] + 0x6ed9eba1);
        d = d << 9 | d >>> 23; // rotate left 9.
        c = c + ((d ^ a ^ b) + words[4] + 0x6ed9eba1);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c ^ d ^ a) + words[12] + 0x6ed9eba1);
        b = b << 15 | b >>> 17; // rotate left 15.

        a = a + ((b ^ c ^ d) + words[2] + 0x6ed9eba1);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a ^ b ^ c) + words[10] + 0x6ed9eba1);
        d = d << 9 | d >>> 23; // rotate left 9.
        c = c + ((d ^ a ^ b) + words[6] + 0x6ed9eba1);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c ^ d ^ a) + words[14] + 0x6ed9eba1);
        b = b << 15 | b >>> 17; // rotate left 15.

        a = a + ((b ^ c ^ d) + words[1] + 0x6ed9eba1);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a ^ b ^ c) + words[9] + 0x6ed9eba1);
        d = d << 9 | d >>> 23; // rotate left 9.
        c = c + ((d ^ a ^ b) + words[5] + 0x6ed9eba1);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c ^ d ^ a) + words[13] + 0x6ed9eba1);
        b = b << 15 | b >>> 17; // rotate left 15.

        a = a + ((b ^ c ^ d) + words[3] + 0x6ed9eba1);
        a = a << 3 | a >>> 29; // rotate left 3.
        d = d + ((a ^ b ^ c) + words[11] + 0x6ed9eba1);
        d = d << 9 | d >>> 23; // rotate left 9.
        c = c + ((d ^ a ^ b) + words[7] + 0x6ed9eba1);
        c = c << 11 | c >>> 21; // rotate left 11.
        b = b + ((c ^ d ^ a) + words[15] + 0x6ed9eba1);
        b = b << 15 | b >>> 17; // rotate left 15.

        // Feed-forward addition. Java int overflow wraps modulo 2^32, as MD4 requires.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        bufferOffset = 0;
    }
}
