package GalnoVex;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table: its names, SQL type (java.sql.Types) and data type name, flags, and a map of
 * properties such as other:internalname, read without case.
 */
public class Column implements ColumnFlags {
	// data type names and their SQL types
	private static final String[][] TYPES = { { "string", "12" }, { "int", "4" }, { "long", "-5" },
			{ "boolean", "16" }, { "datetime", "93" }, { "date", "91" }, { "double", "8" }, { "decimal", "3" } };

	private String tableName;
	private final String name;
	private final String label;
	private final int sqlType;
	private final boolean key;
	private final boolean readOnly;
	private final boolean generated;
	private final boolean required;
	private final boolean hidden;
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Column(String tableName, String tableAlias, String name, String label, int sqlType, int size) {
		this(0, null, null, tableName, tableAlias, name, label, sqlType, size, -1, -1, false, false, false, true, true,
				false, false, null, null, null);
	}

	/**
	 * extendedProperties holds name/value pairs one after the other, e.g. IsPseudoColumn, true.
	 */
	public Column(int ordinal, String catalog, String schema, String tableName, String tableAlias, String name,
			String label, int sqlType, int size, int precision, int scale, boolean key, boolean readOnly,
			boolean generated, boolean nullable, boolean searchable, boolean required, boolean hidden,
			String defaultValue, String description, List<?> extendedProperties) {
		this.tableName = tableName;
		this.name = name;
		this.label = label;
		this.sqlType = sqlType;
		this.key = key;
		this.readOnly = readOnly;
		this.generated = generated;
		this.required = required;
		this.hidden = hidden;
		for (int i = 0; extendedProperties != null && i + 1 < extendedProperties.size(); i += 2)
			properties.put(String.valueOf(extendedProperties.get(i)), String.valueOf(extendedProperties.get(i + 1)));
	}

	static int toSqlType(String dataType) {
		for (String[] type : TYPES)
			if (type[0].equalsIgnoreCase(dataType))
				return Integer.parseInt(type[1]);
		return Types.VARCHAR;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return label == null ? name : label;
	}

	public String getTableName() {
		return tableName;
	}

	void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getSqlType() {
		return sqlType;
	}

	/**
	 * The data type name of the SQL type: string, int, long, boolean, datetime, date, double or
	 * decimal.
	 */
	public String getDataType() {
		for (String[] type : TYPES)
			if (Integer.parseInt(type[1]) == sqlType)
				return type[0];
		return "string";
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	@Override
	public boolean isKey() {
		return key;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public boolean isGenerated() {
		return generated;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}
}
