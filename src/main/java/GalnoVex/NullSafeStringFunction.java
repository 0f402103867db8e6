package GalnoVex;

/**
 * The <b>NullSafeString</b> function converts a mixed value to a valid string, if the value is null the function returns a empty string.
 * <i>String NullSafeString(String)=String</i>
 * <p>
 * Example <br>
 * NullSafeString(value)
 */
public class NullSafeStringFunction extends StringFunction implements FunctionProvider {

	@Override
	public String apply(String arg, String[] params) throws DataException {
		// Null or empty input gives "".
		if (TextUtil.isEmpty(arg))
			return "";
		
		return TextUtil.toSafeString(arg);
	}

}
