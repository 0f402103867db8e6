package GalnoVex;

/**
 * Typed accessors over fixed ValueBlock slots: start 0, end 1, bytes 2, third 3, flags 4 and 5,
 * size 6. Getters give 0 or false for empty slots.
 */
class SettingsBlock extends ValueBlock
{
	public long getStartValue()
	{
		return toLong(getValue(0), 0L);
	}

	public long getEndValue()
	{
		return toLong(getValue(1), 0L);
	}

	public boolean isFlagFour()
	{
		return toBoolean(getValue(4), false);
	}

	public boolean isFlagFive()
	{
		return toBoolean(getValue(5), false);
	}

	public int getSizeValue()
	{
		return toInt(getValue(6));
	}

	public boolean isFlagOne()
	{
		return isPresent(1);
	}

	public void setStartValue(long startValue)
	{
		setValue(fromLong(startValue), 0);
	}

	public void setEndValue(long endValue)
	{
		setValue(fromLong(endValue), 1);
	}

	public void setBytesValue(byte[] bytesValue)
	{
		setValue(fromBytes(bytesValue), 2);
	}

	public void setThirdValue(long thirdValue)
	{
		setValue(fromLong(thirdValue), 3);
	}

	public void setFlagFour(boolean flagFour)
	{
		setValue(fromBoolean(flagFour), 4);
	}

	public void setFlagFive(boolean flagFive)
	{
		setValue(fromBoolean(flagFive), 5);
	}

	public void setSizeValue(int sizeValue)
	{
		setValue(fromInt(sizeValue), 6);
	}

	public void setFlagNine(boolean flagNine)
	{
		setValue(fromBoolean(flagNine), 9);
	}

	public void setFlagTen(boolean flagTen)
	{
		setValue(fromBoolean(flagTen), 10);
	}

	/**
	 * The end value is stored after convertUnits, not as the raw 20.
	 */
	public SettingsBlock()
	{
		setEndValue(convertUnits(20L));
		setFlags(192);
		setFlagTen(true);
		setThirdValue(0L);
	}
}
