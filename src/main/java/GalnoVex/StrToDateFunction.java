package GalnoVex;

import java.sql.Types;

/**
 * The StrToDate function converts a date string to a date value using the given format. <br>
 * StrToDate(dateString, format) <br>
 * StrToDate(String,String)
 * <p>
 * Example <br>
 * StrToDate('20081020','yyyyMMdd')
 */
public class StrToDateFunction extends ScalarFunction {
    /**
     * Takes exactly two arguments and returns a TIMESTAMP value.
     */
    public StrToDateFunction() {
		super("STRTODATE", Types.TIMESTAMP, 2, 2);
    }
    
    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArguments(args);
		
		// check against nulls
		if (isNull(args[0])) {
			return null;
		}
		
		String strDate = converter.asString(args[0], "");
		String format = converter.asString(args[1], "");

		Object date;
		try {
			date = DateTimeValue.parseWithFormat(strDate, format);
		} catch (Exception e) {
			return null;
		}
		
		return date;
    }

}
