/*
 * Checks date handling: DateTimeValue.parseWithFormat must reject impossible dates and empty
 * patterns and print in fixed ISO-style layouts. ThisMonthDateRange must yield DATETIME bounds for
 * the current month in the dialect's pattern.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.jupiter.api.Test;

class DatesTest {
	@Test
	void parseWithFormatIsStrictAndFormats() throws Exception {
		DateTimeValue d = DateTimeValue.parseWithFormat("15/03/2024 14:05", "dd/MM/yyyy HH:mm");
		assertEquals("2024-03-15 14:05:00", d.formatDateTime());
		assertEquals("2024-03-15", d.formatDate());
		// Month 13 is refused rather than rolled into the next year.
		assertThrows(Exception.class, () -> DateTimeValue.parseWithFormat("2024-13-01", "yyyy-MM-dd"));
		assertThrows(Exception.class, () -> DateTimeValue.parseWithFormat("2024-01-01", ""));
	}

	@Test
	void thisMonthSpansFirstOfThisToFirstOfNextMonth() {
		ThisMonthDateRange r = new ThisMonthDateRange(new ParseTreeBuilder(new SqlDialect("yyyy-MM-dd'T'HH:mm:ss")));
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		// The 'T' and the zeros are literals, so each expected bound is midnight in the dialect's
		// layout.
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00");
		assertEquals(ValueType.DATETIME, r.getLeft().type);
		assertEquals(first.format(f), r.getLeft().value);
		// plusMonths carries December into January of the next year, so the right bound is always
		// the first day of the following month.
		assertEquals(first.plusMonths(1).format(f), r.getRight().value);
	}
}
