package GalnoVex;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Writes entries up to a verbosity level (1 is the least) as "[source] message" lines.
 */
public class EventLog {
	private final int verbosity;
	private final PrintStream out;

	public EventLog(int verbosity, PrintStream out) {
		this.verbosity = verbosity;
		this.out = out;
	}

	public void log(int level, LogSource source, String pattern, Object[] args) {
		if (level <= verbosity)
			out.println("[" + source + "] " + MessageFormat.format(pattern, args));
	}
}
