package GalnoVex;

class SchemaUtil {
	static TableDefinition getSchema(RowWriter output, String tableName) {
		if (!output.getTable().getName().equalsIgnoreCase(tableName))
			throw new DataException("SchemaUtil", "No result schema for table " + tableName);
		return output.getTable();
	}

	/**
	 * Replaces each name by the given property of its column, where the column has one.
	 */
	static void mapColumnNames(String[] names, ColumnList<Column> columns, String property) {
		for (int i = 0; i < names.length; i++) {
			Column column = columns.getColumn(names[i]);
			if (column != null && !TextUtil.isEmpty(column.getProperty(property)))
				names[i] = column.getProperty(property);
		}
	}
}
