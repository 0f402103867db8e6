/*
 * Reads bytes one at a time or in runs from an in-memory array, and a null array counts as empty.
 * position is the index of the last byte consumed and starts at -1. Reads therefore pre-increment
 * it, and available and hasMore both compare position + 1 with limit.
 */
package GalnoVex;

import java.io.IOException;

public class ByteArrayInput extends ByteInput {
   private static byte[] EMPTY = new byte[0];
   private byte[] data;
   private int position;
   private int limit;
   private int mark;

   public ByteArrayInput(byte[] data) {
      this.mark = -1;
      this.position = -1;
      if(data != null) {
         this.data = data;
         this.limit = data.length;
      } else {
         this.data = EMPTY;
         this.limit = 0;
      }

   }

   @Override
   public int available() throws IOException {
      return this.limit - (this.position + 1);
   }

   @Override
   public boolean hasMore() throws IOException {
      return this.position + 1 < this.limit;
   }

   @Override
   public int readUnsignedByte() throws IOException {
      return this.data[++this.position] & 255;
   }

   @Override
   public int readInto(byte[] data, int offset, int length) throws IOException {
      // Copying starts just past the last byte read. length must not exceed available(), or
      // System.arraycopy throws IndexOutOfBoundsException.
      System.arraycopy(this.data, this.position + 1, data, offset, length);
      this.position += length;
      return length;
   }
}
