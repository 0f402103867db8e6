package GalnoVex;

/**
 The <b>DateFunction</b> converts a group of valid numbers or string to a valid date. 
 Date(year, month, day) <br>
<i>string (numeric year, numeric month, numeric day) = Date </i>
<p>
Example<br> 
<i> CreationDate = DateFunction('2006', '01', '11')</i>
*/
public class DateFunction extends ArrayFunction implements FunctionProvider {
	
	@Override
	public String evaluate(String[] params) throws DataException {
		
		// check for the number of passed parameters
		int count_param = params.length;
		// Exactly three parameters are required, each parsed as an integer. ('2006', '01', '11')
		// gives 2006, 1, 11.
		if (count_param != 3) {
			throw FunctionErrors.create(TextUtil.nameOf(this), "You must set three parameters."); //$NON-NLS-1$
		} 
		
		// check for year number
		int year;
		try {
			// parseInt rejects blanks and surrounding spaces. The range of each value is not
			// checked here and is left to DateTimeValue.
			year = Integer.parseInt(params[0]);
		} catch (Exception x) {
			throw FunctionErrors.create(TextUtil.nameOf(this), "Year is not a valid value."); //$NON-NLS-1$
		}
		
		// check for month number
		int month;
		try {
			month = Integer.parseInt(params[1]);
		} catch (Exception x) {
			throw FunctionErrors.create(TextUtil.nameOf(this), "Month is not a valid value."); //$NON-NLS-1$
		}
		
		// check for day number
		int day;
		try {
			day = Integer.parseInt(params[2]);
		} catch (Exception x) {
			throw FunctionErrors.create(TextUtil.nameOf(this), "Day is not a valid value."); //$NON-NLS-1$
		}

		
		return new DateTimeValue(year, month, day).formatDate();
	}
}
