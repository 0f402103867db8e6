/*
 * Holds the shared state of a compressor that writes bits into a BitWriter. setInput sets the
 * input window that readByte drains, a subclass's decode does the work, and readData or readBlock
 * copy the finished bytes to the caller. state is 0 after reset, 1 after markHeaderRead and 3
 * after markDone. isStarted and isFinished also require the BitWriter to be empty.
 */
package GalnoVex;

abstract class CompressionStream {
   byte[] buffer;
   int bufferStart;
   int bufferEnd;
   byte[] input;
   int inputOffset;
   int inputLimit;
   long totalRead;
   BitWriter stream = new BitWriter();
   int state;

   public void reset() {
      this.state = 0;
      this.totalRead = 0L;
      this.stream.reset();
      this.bufferStart = 1;
      this.bufferEnd = 1;
   }

   public boolean isInputExhausted() {
      return this.inputOffset == this.inputLimit && this.stream.isEmpty();
   }

   public boolean isFinished() {
      return this.state == 3 && this.stream.isEmpty();
   }

   public boolean isStarted() {
      return this.state == 0 && this.stream.isEmpty();
   }

   public int readData(byte[] out, int outOffset, int length) {
      int readLen = this.stream.read(out, outOffset, length);
      // Only bytes drained through readData are added to totalRead; bytes taken through readBlock
      // are not counted.
      this.totalRead += (long)readLen;
      return readLen;
   }

   public int readBlock(byte[] out, int outOffset, int length) {
      if(this.stream.pending > 0) {
         // empty stored block: header bits, byte alignment, LEN 0 and NLEN 0xFFFF
         this.stream.writeBits(0, 3);
         this.stream.alignToByte();
         this.stream.writeBits(0, 16);
         this.stream.writeBits('\uffff', 16);
      }

      return this.stream.read(out, outOffset, length);
   }

   public abstract int decode(byte[] data, int offset, int length) throws CryptoException;

   public void setInput(byte[] input, int inputOffset, int length) {
      this.input = input;
      this.inputOffset = inputOffset;
      // inputLimit is an exclusive end: offset 10 with length 5 gives 15, so readByte serves
      // indexes 10 through 14.
      this.inputLimit = inputOffset + length;
   }

   public void markHeaderRead() {
      this.state = 1;
   }

   public void markDone() {
      this.state = 3;
   }

   int readByte() {
      // Returns the next byte as 0..255, or -1 once the input window is used up.
      return this.inputOffset < this.inputLimit?this.input[this.inputOffset++] & 255:-1;
   }
}
