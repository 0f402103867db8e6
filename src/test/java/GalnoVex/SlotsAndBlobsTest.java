/*
 * Checks small value holders and helpers. ColumnRowAccessor and SettingsBlock read back what was
 * set and report derived flags, and LongValueWriter stores a long in column 1. SlotPool hands out
 * slot numbers and checks releases, and BlobStreamConverter turns a Blob into its stream while
 * passing other values through.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.Test;

class SlotsAndBlobsTest {
	@Test
	void columnRowAccessorReadsBackAndReportsSlots() {
		ColumnRowAccessor r = new ColumnRowAccessor();
		assertNull(r.getText());
		assertEquals(0, r.getInt());
		assertFalse(r.getFlag() || r.isSet() || r.isEnabled() || r.isVisible() || r.isReadOnly());
		r.setText("abc");
		r.setLong(Long.MIN_VALUE);
		r.setFlag(true);
		r.setInt(-7);
		r.setCount(3);
		// A size above 32 bits, and offsets at both long extremes, check that nothing is truncated
		// on the way back.
		r.setSize(1L << 40);
		r.setBlob(new BlobValue());
		assertEquals("abc", r.getText());
		assertEquals(Long.MIN_VALUE, r.getLong());
		assertTrue(r.getFlag());
		assertEquals(-7, r.getInt());
		assertEquals(3, r.getCount());
		assertEquals(1L << 40, r.getSize());
		for (long v : new long[] {0, -5, Long.MAX_VALUE, Long.MIN_VALUE}) {
			r.setOffset(v);
			assertEquals(v, r.getOffset());
		}
		// After the setters, every status flag reads true, including isLocked, which no setter
		// names.
		assertTrue(r.isSet() && r.isEnabled() && r.isVisible() && r.isLocked() && r.isReadOnly());
	}

	@Test
	void settingsBlockAndLongValueWriterReadBack() {
		SettingsBlock b = new SettingsBlock();
		assertEquals(0, b.getStartValue());
		assertFalse(b.isFlagFour());
		b.setStartValue(-1);
		b.setEndValue(7);
		b.setFlagFive(true);
		b.setSizeValue(42);
		assertEquals(-1, b.getStartValue());
		assertEquals(7, b.getEndValue());
		// Setting flag five also makes isFlagOne true.
		assertTrue(b.isFlagFive() && b.isFlagOne());
		assertEquals(42, b.getSizeValue());
		LongValueWriter w = new LongValueWriter();
		w.writeLong(5);
		// writeLong fills column 1; column 0 stays empty.
		assertFalse(w.hasColumn(0));
		assertEquals(5L, w.getColumn(1));
	}

	@Test
	void slotPoolReusesLowestFreeAndParksPending() {
		SlotPool p = new SlotPool();
		assertEquals(0, p.acquire());
		assertEquals(1, p.acquire());
		assertEquals(2, p.acquire());
		// After releasing 2 and then 0, acquire returns the lowest, 0. Slot 2 is parked as pending
		// rather than reused, so the next acquire gives 3 until releasePending frees 2.
		p.release(2);
		p.release(0);
		assertEquals(0, p.acquire());
		assertEquals(java.util.List.of("2"), p.collectPending());
		assertEquals(3, p.acquire());
		p.releasePending();
		assertEquals(2, p.acquire());
		// Releasing a negative or never-acquired number throws. After reset, 3 is unknown again
		// and numbering restarts at 0.
		assertThrows(DataException.class, () -> p.release(-1));
		assertThrows(DataException.class, () -> p.release(4));
		p.reset();
		assertThrows(DataException.class, () -> p.release(3));
		assertEquals(0, p.acquire());
	}

	@Test
	void blobBecomesItsStreamOtherValuesPassThrough() throws Exception {
		BlobStreamConverter c = new BlobStreamConverter();
		byte[] bytes = {1, 2, 3};
		assertArrayEquals(bytes, ((InputStream) c.convert(new SerialBlob(bytes), null)).readAllBytes());
		assertEquals("x", c.convert("x", null));
		assertNull(c.convert(null, null));
		// A freed SerialBlob cannot give its stream, and the converter reports that as a
		// DataException with code Blob2BinaryStreamCast.
		SerialBlob freed = new SerialBlob(bytes);
		freed.free();
		DataException e = assertThrows(DataException.class, () -> c.convert(freed, null));
		assertEquals("Blob2BinaryStreamCast", e.getCode());
	}
}
