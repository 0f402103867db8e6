package GalnoVex;

class MetadataUtils {
	static TableDefinition loadTableMetadata(DataSource source, String tableName, boolean withColumns) {
		return source.getSchema().lookup(source, tableName, withColumns);
	}

	/**
	 * A table the schema already holds, such as a shipped child table.
	 */
	static TableDefinition getTable(Schema schema, String tableName) {
		return schema.lookup(null, tableName, false);
	}

	/**
	 * The value the condition sets a column equal to, looking through ANDs only, or null.
	 */
	static String getConditionValue(Condition where, String column) {
		Expression value = ExpressionHelper.findValue(where, column, false);
		return value == null || value.getValue() == null ? null : value.getValue().asString(null);
	}

	/**
	 * The value an INSERT or UPDATE gives a column, or null.
	 */
	static String getColumnValue(ColumnList columns, String name) {
		for (Object column : columns) {
			ColumnReference ref = (ColumnReference) column;
			if (ref.getName().equalsIgnoreCase(name) && ref.getAssignedValue() != null && ref.getAssignedValue().getValue() != null)
				return ref.getAssignedValue().getValue().asString(null);
		}
		return null;
	}

	static JsonValueType toJsonValueType(String dataType, JsonValueType defaultType) {
		switch (TextHelper.defaultIfEmpty(dataType, "").toLowerCase()) {
		case "int":
		case "long":
		case "double":
		case "decimal":
			return JsonValueType.NUMBER;
		case "boolean":
			return JsonValueType.BOOLEAN;
		default:
			return defaultType;
		}
	}
}
