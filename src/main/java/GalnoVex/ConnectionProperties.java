package GalnoVex;

/**
 * A connection setting read from the connection settings row; customizedColumns holds the
 * reference columns a metadata provider adds, as comma-separated name=value pairs.
 */
class ConnectionProperties {
	static final ConnectionProperties customizedColumns = new ConnectionProperties("CustomizedSysTableOrViewColumns");

	private final String name;

	private ConnectionProperties(String name) {
		this.name = name;
	}

	/**
	 * The comma-separated values of the setting, or null when it is not set.
	 */
	String[] getValues(Row settings) {
		String value = settings.get(name);
		return Utils.isEmpty(value) ? null : value.split(",");
	}
}
