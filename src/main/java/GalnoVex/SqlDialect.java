package GalnoVex;

/**
 * How a data source writes values in its queries: dates in its own pattern (SimpleDateFormat;
 * null gives "yyyy-MM-dd HH:mm:ss").
 */
class SqlDialect {
	private final String dateTimeFormat;

	SqlDialect(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	String formatDateTime(DateTimeValue value) {
		return value.format(dateTimeFormat);
	}
}
