package GalnoVex;

import java.util.List;

/**
 * A column as a table definition or a schema discovery declares it.
 */
public class ColumnDefinition extends Column {
	public ColumnDefinition(int ordinal, String catalog, String schema, String tableName, String tableAlias,
			String name, String label, int sqlType, int subType, int size, int precision, int scale, boolean key,
			boolean readOnly, boolean generated, boolean nullable, boolean searchable, boolean required,
			boolean hidden, String defaultValue, String description, List<?> extendedProperties) {
		super(ordinal, catalog, schema, tableName, tableAlias, name, label, sqlType, size, precision, scale, key,
				readOnly, generated, nullable, searchable, required, hidden, defaultValue, description,
				extendedProperties);
	}

	/**
	 * internalName is the path of the value in a response row; a column with a filter name can be
	 * sent to the service as a filter under that name.
	 */
	public ColumnDefinition(boolean key, String name, String dataType, String internalName, Boolean readOnly,
			String filterName, String description) {
		super(0, null, null, null, null, name, name, toSqlType(dataType), 0, -1, -1, key, readOnly, false, true,
				true, false, false, null, description, null);
		setProperty("other:internalname", internalName);
		setProperty("other:filtername", filterName);
		setProperty("other:filterable", String.valueOf(filterName != null && !filterName.isEmpty()));
	}
}
