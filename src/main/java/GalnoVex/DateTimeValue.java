package GalnoVex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeValue {

	private GregorianCalendar calendar = null;

	public DateTimeValue() {
		calendar = new GregorianCalendar();
	}

	/**
	 * Month is one-based here, so 1 means January; GregorianCalendar itself counts months from
	 * zero.
	 */
	public DateTimeValue(int year, int month, int day) {
		calendar = new GregorianCalendar(year, month - 1, day);
	}

	public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
		calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
	}

	public static DateTimeValue parse(String value) throws DataProviderException {
		throw new DataProviderException("parse", "TODO: Doesn't implementation in Java version.");
	}

	/**
	 * Parses yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm:ss or yyyy-MM-dd'T'HH:mm, and yyyy-MM-dd when
	 * dateOnly is allowed. With utc the text is a UTC time, else a local one.
	 */
	public static DateTimeValue parse(String value, boolean utc, boolean allowDateOnly) throws DataProviderException {
		String[] formats = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" };
		for (int i = 0; i < (allowDateOnly ? formats.length : formats.length - 1); i++) {
			SimpleDateFormat sdf = new SimpleDateFormat(formats[i]);
			sdf.setLenient(false);
			if (utc)
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition position = new ParsePosition(0);
			Date dt = sdf.parse(value.trim(), position);
			if (dt != null && position.getIndex() == value.trim().length()) {
				DateTimeValue result = new DateTimeValue();
				result.calendar.setTime(dt);
				return result;
			}
		}
		throw new DataProviderException("parse", "Error parsing Date value [" + value + "].");
	}

	/**
	 * The same instant, its fields those of UTC time.
	 */
	public DateTimeValue toUtc() {
		ZonedDateTime utc = calendar.toZonedDateTime().withZoneSameInstant(ZoneOffset.UTC);
		return new DateTimeValue(utc.getYear(), utc.getMonthValue(), utc.getDayOfMonth(), utc.getHour(), utc.getMinute(),
				utc.getSecond());
	}

	public static DateTimeValue parseWithFormat(String value, String format) throws Exception {
		if (format == null || format.length() <= 0)
			throw new Exception("Error parsing Date value with no format.");

		Date dt = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			sdf.setLenient(false);
			dt = sdf.parse(value);
			// Date reports years from 1900 and zero-based months
			return new DateTimeValue(dt.getYear() + 1900, dt.getMonth() + 1, dt.getDate(), dt.getHours(),
			        dt.getMinutes(), dt.getSeconds());
		} catch (Exception e) {
			// Any parse failure surfaces as this message carrying the input text.
			throw new Exception("Error parsing Date value [" + value + "].");
		}
	}

	public String formatDateTime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	public String formatDate() {
		return format("yyyy-MM-dd");
	}

	/**
	 * A null or empty format falls back to the same pattern as formatDateTime.
	 */
	public String format(final String format) {
		String formatStr;
		if (format == null || format.length() <= 0) {
			formatStr = "yyyy-MM-dd HH:mm:ss";
		} else {
			formatStr = format;
		}
		return new SimpleDateFormat(formatStr).format(calendar.getTime());
	}

	public int getYear() {
		return calendar.get(GregorianCalendar.YEAR);
	}

	/**
	 * One-based, as in the constructors: 1 means January.
	 */
	public int getMonth() {
		return calendar.get(GregorianCalendar.MONTH) + 1;
	}

	/**
	 * Moves the date by whole months; a day past the end of the new month becomes its last day.
	 */
	public void addMonths(int months) {
		calendar.add(GregorianCalendar.MONTH, months);
	}
}
