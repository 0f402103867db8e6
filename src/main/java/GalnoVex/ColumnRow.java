package GalnoVex;

import java.util.Arrays;

/**
 * Base of the typed slot records: values kept in slots by index, with a type and flags. An empty
 * slot holds null. varLongValue keeps a long zigzag-encoded, the signed form of variable-length
 * integers, and asVarLong decodes it.
 */
class ColumnRow {
	private Object[] columns = new Object[0];
	private long type;
	private int flags;

	public void setType(long type) {
		this.type = type;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public Object getColumn(int index) {
		return index < columns.length ? columns[index] : null;
	}

	public boolean hasColumn(int index) {
		return getColumn(index) != null;
	}

	public void setColumn(Object value, int index) {
		if (index >= columns.length)
			columns = Arrays.copyOf(columns, index + 1);
		columns[index] = value;
	}

	static Object stringValue(String value) {
		return value;
	}

	static Object longValue(long value) {
		return Long.valueOf(value);
	}

	static Object intValue(int value) {
		return Integer.valueOf(value);
	}

	static Object booleanValue(boolean value) {
		return Boolean.valueOf(value);
	}

	static Object fromBytes(byte[] value) {
		return value;
	}

	static long varLongValue(long value) {
		return (value << 1) ^ (value >> 63);
	}

	static String asString(Object value, String defaultValue) {
		return value == null ? defaultValue : (String) value;
	}

	static long asLong(Object value, long defaultValue) {
		return value == null ? defaultValue : ((Number) value).longValue();
	}

	static long asVarLong(Object value, long defaultValue) {
		if (value == null)
			return defaultValue;
		long v = ((Number) value).longValue();
		return (v >>> 1) ^ -(v & 1);
	}

	static int asInt(Object value) {
		return value == null ? 0 : ((Number) value).intValue();
	}

	static boolean asBoolean(Object value, boolean defaultValue) {
		return value == null ? defaultValue : (Boolean) value;
	}
}
