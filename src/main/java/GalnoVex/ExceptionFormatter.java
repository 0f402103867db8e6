package GalnoVex;

import java.io.PrintWriter;
import java.io.StringWriter;

class ExceptionFormatter {
	/**
	 * The error with its stack trace, as a log shows it.
	 */
	static String format(Throwable e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
