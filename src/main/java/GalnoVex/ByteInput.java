package GalnoVex;

import java.io.IOException;

/**
 * A source of bytes read one at a time or in blocks.
 */
public abstract class ByteInput {
   public abstract int available() throws IOException;

   public abstract boolean hasMore() throws IOException;

   public abstract int readUnsignedByte() throws IOException;

   public abstract int readInto(byte[] data, int offset, int length) throws IOException;
}
