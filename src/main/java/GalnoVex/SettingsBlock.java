package GalnoVex;

/**
 * Typed accessors over fixed ColumnRow slots: start 0, end 1, bytes 2, third 3, flags 4 and 5,
 * size 6. Getters give 0 or false for empty slots.
 */
class SettingsBlock extends ColumnRow
{
	public long getStartValue()
	{
		return asLong(getColumn(0), 0L);
	}

	public long getEndValue()
	{
		return asLong(getColumn(1), 0L);
	}

	public boolean isFlagFour()
	{
		return asBoolean(getColumn(4), false);
	}

	public boolean isFlagFive()
	{
		return asBoolean(getColumn(5), false);
	}

	public int getSizeValue()
	{
		return asInt(getColumn(6));
	}

	public boolean isFlagOne()
	{
		return hasColumn(1);
	}

	public void setStartValue(long startValue)
	{
		setColumn(longValue(startValue), 0);
	}

	public void setEndValue(long endValue)
	{
		setColumn(longValue(endValue), 1);
	}

	public void setBytesValue(byte[] bytesValue)
	{
		setColumn(fromBytes(bytesValue), 2);
	}

	public void setThirdValue(long thirdValue)
	{
		setColumn(longValue(thirdValue), 3);
	}

	public void setFlagFour(boolean flagFour)
	{
		setColumn(booleanValue(flagFour), 4);
	}

	public void setFlagFive(boolean flagFive)
	{
		setColumn(booleanValue(flagFive), 5);
	}

	public void setSizeValue(int sizeValue)
	{
		setColumn(intValue(sizeValue), 6);
	}

	public void setFlagNine(boolean flagNine)
	{
		setColumn(booleanValue(flagNine), 9);
	}

	public void setFlagTen(boolean flagTen)
	{
		setColumn(booleanValue(flagTen), 10);
	}

	/**
	 * The end value is stored after varLongValue, not as the raw 20.
	 */
	public SettingsBlock()
	{
		setEndValue(varLongValue(20L));
		setFlags(192);
		setFlagTen(true);
		setThirdValue(0L);
	}
}
