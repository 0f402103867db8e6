/*
 * Bits gather in a 64-bit accumulator and are flushed one byte at a time into a growable buffer,
 * which read drains first in, first out. alignToByte pads the open byte with zeros so it can be
 * read, and reset discards the buffered bytes and any pending bits.
 */
package GalnoVex;

import java.util.Arrays;

/**
 * Collects bits least significant first into bytes, which read hands out in order. pending counts
 * the bits not yet in a byte.
 */
class BitWriter {
   int pending;
   private long bits;
   private byte[] bytes = new byte[16];
   private int start;
   private int end;

   void writeBits(int value, int count) {
      // Keeps only the low count bits of value and places them above the pending bits. For
      // example, with pending 3, writeBits(5, 3) fills bits 3 to 5 of the accumulator.
      this.bits |= (value & ((1L << count) - 1)) << this.pending;
      for(this.pending += count; this.pending >= 8; this.pending -= 8) {
         this.put((int)this.bits);
         this.bits >>>= 8;
      }
   }

   void alignToByte() {
      if(this.pending > 0) {
         this.writeBits(0, 8 - this.pending);
      }
   }

   int read(byte[] out, int offset, int length) {
      int n = Math.min(length, this.end - this.start);
      System.arraycopy(this.bytes, this.start, out, offset, n);
      this.start += n;
      return n;
   }

   boolean isEmpty() {
      return this.start == this.end && this.pending == 0;
   }

   void reset() {
      this.start = this.end = this.pending = 0;
      this.bits = 0L;
   }

   private void put(int b) {
      if(this.end == this.bytes.length) {
         // When the buffer is full, the unread bytes from start to end move to the front of an
         // array twice the old size, and bytes already read are dropped.
         this.bytes = Arrays.copyOfRange(this.bytes, this.start, this.start + 2 * this.bytes.length);
         this.end -= this.start;
         this.start = 0;
      }
      this.bytes[this.end++] = (byte)b;
   }
}
