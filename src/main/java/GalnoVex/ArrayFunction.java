package GalnoVex;

/**
 * A formatter function that takes its arguments as one array of text.
 */
public abstract class ArrayFunction {
	public abstract String evaluate(String[] params) throws DataException;
}
