/*
 * Gives typed access to fixed column positions of a ColumnRow. Text is at column 0, a long at 1
 * and a flag at 2, ints at 3 and 4, a blob at 5, a reference at 6, a long at 9 and a
 * variable-length long at 10. Getters and setters for the same value use the same position. The is
 * methods only test whether a column position is present; they never read its value.
 */
package GalnoVex;

class ColumnRowAccessor extends ColumnRow {
	public String getText() {
		return asString(getColumn(0), null);
	}
	
	public long getLong() {
		return asLong(getColumn(1), 0L);
	}
	
	public boolean getFlag() {
		return asBoolean(getColumn(2), false);
	}
	
	public int getInt() {
		return asInt(getColumn(3));
	}
	
	public int getCount() {
		return asInt(getColumn(4));
	}
	
	public long getSize() {
		return asLong(getColumn(9), 0L);
	}
	
	public long getOffset() {
		return asVarLong(getColumn(10), 0L);
	}
	
	/**
	 * True when column 3 exists at all, whatever int value it holds.
	 */
	public boolean isSet() {
		return hasColumn(3);
	}
	
	public boolean isEnabled() {
		return hasColumn(4);
	}
	
	public boolean isVisible() {
		return hasColumn(5);
	}
	
	public boolean isLocked() {
		return hasColumn(9);
	}
	
	public boolean isReadOnly() {
		return hasColumn(10);
	}
	
	public void setText(String text) {
		setColumn(stringValue(text), 0);
	}
	
	public void setLong(long value) {
		setColumn(longValue(value), 1);
	}
	
	public void setFlag(boolean value) {
		setColumn(booleanValue(value), 2);
	}
	
	public void setInt(int value) {
		setColumn(intValue(value), 3);
	}
	
	public void setCount(int size) {
		setColumn(intValue(size), 4);
	}
	
	public void setBlob(BlobValue value) {
		setColumn(value, 5);
	}
	
	public void setReference(LongValueWriter rowId) {
		setColumn(rowId, 6);
	}
	
	public void setSize(long size) {
		setColumn(longValue(size), 9);
	}
	
	public void setOffset(long size) {
		setColumn(varLongValue(size), 10);
	}
	
	/**
	 * Every new row starts with a preset size and flags from the parent, before any column is set.
	 */
	public ColumnRowAccessor() {
		setSize(varLongValue(18L));
		setFlags(192);
	}

}
