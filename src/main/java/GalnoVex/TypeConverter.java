package GalnoVex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts function arguments. Each asX gives the default for null or blank text, narrows a
 * number, and otherwise reads the text; only asInt gives the default for text that is no int, the
 * others refuse it (NumberFormatException).
 */
class TypeConverter {
	String asString(Object value, String def) {
		if (value instanceof DateTimeValue)
			return ((DateTimeValue) value).formatDateTime();
		return value == null ? def : value.toString();
	}

	int asInt(Object value, int def) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			String s = text(value);
			return s == null ? def : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	long asLong(Object value, long def) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		String s = text(value);
		return s == null ? def : Long.parseLong(s);
	}

	short asShort(Object value, short def) {
		if (value instanceof Number)
			return ((Number) value).shortValue();
		String s = text(value);
		return s == null ? def : Short.parseShort(s);
	}

	float asFloat(Object value, float def) {
		if (value instanceof Number)
			return ((Number) value).floatValue();
		String s = text(value);
		return s == null ? def : Float.parseFloat(s);
	}

	double asDouble(Object value, double def) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		String s = text(value);
		return s == null ? def : Double.parseDouble(s);
	}

	/**
	 * A date as it is, a java.util.Date to the second, or text read with the first pattern of the
	 * options that fits it.
	 */
	DateTimeValue toDate(Object value, DateOptions options) throws Exception {
		if (value instanceof DateTimeValue)
			return (DateTimeValue) value;
		if (value instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) value);
			return new DateTimeValue(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
		String s = asString(value, "").trim();
		for (String format : options.formats) {
			try {
				return DateTimeValue.parseWithFormat(s, format);
			} catch (Exception e) {
				// try the next pattern
			}
		}
		throw new DataException("toDate", "Not a date: [" + s + "].");
	}

	/**
	 * Converts a value to a SQL type (java.sql.Types); a type not listed keeps the value as it is.
	 */
	Object convert(Object value, int sqlType, int scale, DateOptions options) throws Exception {
		if (value == null)
			return null;
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return asString(value, null);
		case Types.INTEGER:
			return asInt(value, 0);
		case Types.BIGINT:
			return asLong(value, 0L);
		case Types.FLOAT:
		case Types.DOUBLE:
			return asDouble(value, 0.0);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new BigDecimal(asString(value, null).trim()).setScale(scale, RoundingMode.HALF_UP);
		case Types.DATE:
		case Types.TIMESTAMP:
			return toDate(value, options == null ? new DateOptions() : options);
		default:
			return value;
		}
	}

	private static String text(Object value) {
		String s = value == null ? null : value.toString().trim();
		return s == null || s.isEmpty() ? null : s;
	}
}
