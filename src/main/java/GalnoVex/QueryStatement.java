package GalnoVex;

/**
 * A parsed SQL statement: its kind, its query (table, columns, WHERE condition, order) and, for
 * INSERT and UPDATE, the rows of values it writes.
 */
public class QueryStatement {
	private final CommandType commandType;
	private final Query query;
	private final InsertStatement insert;
	private final UpdateStatement update;

	QueryStatement(CommandType commandType, Query query, InsertStatement insert, UpdateStatement update) {
		this.commandType = commandType;
		this.query = query;
		this.insert = insert;
		this.update = update;
	}

	public static QueryStatement parse(String sql) {
		return new SqlParser(sql).parse();
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public Query getQuery() {
		return query;
	}

	public InsertStatement getInsert() {
		return insert;
	}

	public UpdateStatement getUpdate() {
		return update;
	}

	public String getTableName() {
		return query.getTable().getName();
	}

	public Condition getWhereClause() {
		return query.getCondition();
	}

	public ColumnList<ColumnReference> getSelectedColumns() {
		return query.getColumns();
	}
}
