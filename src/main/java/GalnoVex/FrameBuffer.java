package GalnoVex;

import java.nio.ByteBuffer;

/**
 * Reads and writes QUIC variable-length integers (RFC 9000, section 16) in a ByteBuffer: the top two
 * bits of the first byte give the length, 1, 2, 4 or 8 bytes, and the rest is the value, big-endian.
 */
class FrameBuffer {

    private final ByteBuffer buffer;

    public FrameBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public long readVarLong() {
        int first = buffer.get() & 0xff;
        long value = first & 0x3f;
        for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
            value = (value << 8) | (buffer.get() & 0xff);
        }
        return value;
    }

    public void writeVarInt(int value) {
        writeVarLong(value);
    }

    public void writeVarLong(long value) {
        if (value < (1L << 6)) {
            buffer.put((byte) value);
        } else if (value < (1L << 14)) {
            buffer.putShort((short) (value | 0x4000));
        } else if (value < (1L << 30)) {
            buffer.putInt((int) (value | 0x80000000L));
        } else {
            buffer.putLong(value | 0xc000000000000000L);
        }
    }

}
