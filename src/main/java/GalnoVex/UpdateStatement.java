package GalnoVex;

import java.util.List;

/**
 * An UPDATE as one value row: the SET columns, then the columns its WHERE sets equal to a value.
 */
public class UpdateStatement extends InsertStatement {
	public UpdateStatement(String tableName, String[] columnNames, List<String[]> rows) {
		super(tableName, columnNames, rows);
	}
}
