package GalnoVex;

/**
 * A formatter function applied to one text value, with further arguments as text.
 */
public abstract class StringFunction {
	public abstract String apply(String arg, String[] params) throws DataException;
}
