package GalnoVex;

/**
 * Matches the column names of an INSERT or UPDATE with the columns of the table it writes.
 */
class ColumnMapping {
	final String[] names;
	final Column[] columns;

	ColumnMapping(RowIterator source, String sourceTable, String targetTable, String[] columnNames, Schema metadata) {
		TableDefinition table = MetadataUtils.getTable(metadata, targetTable);
		names = columnNames;
		columns = new Column[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			if (source.indexOf(columnNames[i]) < 0)
				throw new DataException(sourceTable, "No value is given for column " + columnNames[i]);
			columns[i] = table.getColumns().findColumn(columnNames[i]);
		}
	}
}
