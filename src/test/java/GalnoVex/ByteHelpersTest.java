/*
 * Exercises small byte-level helpers: ByteArrayInput reads, CompressionStream's output flushing
 * and input window, and QUIC variable-length integers through FrameBuffer and RETIRE_CONNECTION_ID
 * frames. The compression checks write bits straight into the stream's pending output and read
 * them back with readBlock, then feed the result to the JDK's raw Inflater as an outside check.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class ByteHelpersTest {
	/**
	 * decode consumes nothing, so only the base class's buffering, input window and state changes
	 * are exercised.
	 */
	static class Stream extends CompressionStream {
		public int decode(byte[] data, int offset, int length) {
			return 0;
		}
	}

	@Test
	void byteArrayInputReadsBytesAndBlocks() throws Exception {
		ByteArrayInput in = new ByteArrayInput(new byte[] {1, (byte) 0xff, 3, 4, 5, 6});
		assertEquals(1, in.readUnsignedByte());
		assertEquals(255, in.readUnsignedByte());
		byte[] block = new byte[5];
		// readInto fills positions 1 to 3 of block, leaves the ends untouched and returns the
		// count copied.
		assertEquals(3, in.readInto(block, 1, 3));
		assertArrayEquals(new byte[] {0, 3, 4, 5, 0}, block);
		assertEquals(1, in.available());
		assertEquals(6, in.readUnsignedByte());
		assertFalse(in.hasMore());
		// A null array reads as an empty input rather than failing.
		assertEquals(0, new ByteArrayInput(null).available());
	}

	@Test
	void readBlockClosesPendingBitsWithEmptyStoredBlock() throws Exception {
		Stream s = new Stream();
		// an empty fixed-Huffman block: BFINAL 0, BTYPE 01, end-of-block code 0000000 (10 bits)
		s.stream.writeBits(0b010, 3);
		s.stream.writeBits(0, 7);
		byte[] out = new byte[16];
		// Ten bits are pending, which is not a whole byte. readBlock closes them with an empty
		// stored block: two bytes carry the pending bits and the stored-block header, and the last
		// four are LEN zero and its complement NLEN.
		int n = s.readBlock(out, 0, out.length);
		assertArrayEquals(new byte[] {2, 0, 0, 0, (byte) 0xff, (byte) 0xff}, Arrays.copyOf(out, n));
		// the JDK's raw inflater takes it, closed by a final empty fixed-Huffman block
		out[n] = 3;
		out[n + 1] = 0;
		// Passing true gives a raw DEFLATE inflater with no zlib header, which is what readBlock
		// produces.
		Inflater inflater = new Inflater(true);
		inflater.setInput(out, 0, n + 2);
		// Zero bytes come out and the inflater reports finished, so the bytes form a complete,
		// valid DEFLATE stream.
		assertEquals(0, inflater.inflate(new byte[8]));
		assertTrue(inflater.finished());
		// no pending bits: only what was written
		s.stream.writeBits(0xab, 8);
		// With only whole bytes pending, no stored block is added and exactly the one byte comes
		// back.
		assertEquals(1, s.readBlock(out, 0, out.length));
		assertEquals((byte) 0xab, out[0]);
		assertTrue(s.stream.isEmpty());
	}

	@Test
	void readByteWalksInputWindowAndStatesFollowCalls() {
		Stream s = new Stream();
		// The window covers only offsets 1 and 2 of the array, so 9 and 5 are never read.
		s.setInput(new byte[] {9, (byte) 200, 7, 5}, 1, 2);
		// readByte returns the byte unsigned: 200, not -56.
		assertEquals(200, s.readByte());
		assertEquals(7, s.readByte());
		assertEquals(-1, s.readByte());
		// output still pending does not open the input past its window
		s.stream.writeBits(1, 8);
		// Pending output does not change what readByte sees: the window is used up, so it still
		// answers -1.
		assertEquals(-1, s.readByte());
		s.markHeaderRead();
		assertEquals(1, s.state);
		s.markDone();
		assertEquals(3, s.state);
		s.stream.read(new byte[1], 0, 1);
		// isFinished holds only after the state reached done and the pending byte was read out.
		assertTrue(s.isFinished());
		s.reset();
		assertTrue(s.isStarted());
	}

	@Test
	void retireConnectionIdRoundTripsAcrossVarIntLengths() {
		// 63 is the largest 1-byte value and 64 the smallest 2-byte one. 16383 is the largest
		// 2-byte value. 1<<30 exceeds the 4-byte maximum of 2^30-1, so it needs 8 bytes.
		long[] values = {0, 63, 64, 16383, 1L << 30};
		int[] sizes = {1, 1, 2, 2, 8}; // RFC 9000 16: 6-, 14-, 30- and 62-bit ranges
		for (int i = 0; i < values.length; i++) {
			RetireConnectionIdFrame frame = new RetireConnectionIdFrame();
			frame.sequenceNumber = values[i];
			ByteBuffer buf = ByteBuffer.allocate(16);
			frame.writeTo(new FrameBuffer(buf));
			buf.flip();
			// 0x19 is the RETIRE_CONNECTION_ID frame type; what remains after it is the sequence
			// number alone.
			assertEquals(0x19, buf.get());
			assertEquals(sizes[i], buf.remaining());
			RetireConnectionIdFrame back = new RetireConnectionIdFrame();
			back.readFrom(new FrameBuffer(buf));
			assertEquals(values[i], back.sequenceNumber);
		}
	}

	@Test
	void varIntsMatchRfc9000Examples() {
		HexFormat hex = HexFormat.of();
		// Four of RFC 9000's sample values, of 8, 4, 2 and 1 bytes, laid end to end. Each
		// readVarLong must take its length from the first byte and stop exactly there for the next
		// read to line up.
		FrameBuffer in = new FrameBuffer(ByteBuffer.wrap(hex.parseHex("c2197c5eff14e88c9d7f3e7d7bbd4025")));
		assertEquals(151288809941952652L, in.readVarLong());
		assertEquals(494878333L, in.readVarLong());
		assertEquals(15293L, in.readVarLong());
		assertEquals(37L, in.readVarLong());
		ByteBuffer out = ByteBuffer.allocate(8);
		new FrameBuffer(out).writeVarLong(151288809941952652L);
		assertEquals("c2197c5eff14e88c", hex.formatHex(out.array()));
	}
}
