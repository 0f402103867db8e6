package GalnoVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the rows staged in a connection's temp table (INSERT INTO #Temp... VALUES ...).
 */
class TempTableReader {
	/**
	 * The rows of the temp table, their names without the given prefix; empty values are left out
	 * unless keepEmpty, and consume drops the temp table once read. parentColumn is the column
	 * that names the temp table.
	 */
	static Row[] readRows(Map<String, List<Row>> database, String tableName, String parentColumn, String prefix,
			boolean keepEmpty, boolean consume) {
		List<Row> staged = consume ? database.remove(tableName) : database.get(tableName);
		if (staged == null)
			throw new DataException("TempTableReader",
					"The temp table " + tableName + " named by column " + parentColumn + " does not exist.");
		List<Row> rows = new ArrayList<>();
		for (Row row : staged) {
			Row copy = new Row();
			for (String name : row.getNames())
				if (keepEmpty || !TextUtil.isEmpty(row.get(name)))
					copy.set(name.startsWith(prefix) ? name.substring(prefix.length()) : name, row.get(name));
			rows.add(copy);
		}
		return rows.toArray(new Row[0]);
	}
}
