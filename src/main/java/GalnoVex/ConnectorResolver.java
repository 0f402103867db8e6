/*
 * resolve routes on the table name first, then on the command type. select either recurses into a
 * view's query or reads through WorkItemQueryReader, then filters, sorts and projects in memory.
 * write sends one request through AzureDevOpsConnector. Every path ends in result, which keys each
 * value by its column position.
 */
package GalnoVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Answers a statement through the connectors. A SELECT hands the WHERE comparisons and the ORDER
 * BY items the table's request builder takes to the service, reads the table, then applies the
 * rest to the rows and keeps the selected columns. INSERT, UPDATE and DELETE give one result row
 * a written row: Id and Success, or Success false with ErrorStatusCode and ErrorMessage. An INSERT
 * into a #Temp table stages its rows in the connection.
 */
class ConnectorResolver implements Resolver {
	private static final String[] RESULT_COLUMNS = { "Id", "Success", "ErrorStatusCode", "ErrorMessage" };

	@Override
	public RowSetData resolve(QueryRequest req) throws Exception {
		QueryStatement statement = req.getStatement();
		// This check comes before the command type, so any statement on a #-named table goes to
		// stage, which accepts only INSERT.
		if (statement.getTableName().startsWith("#"))
			return stage(req.getSchema(), statement.getInsert());
		if (statement.getCommandType() == CommandType.SELECT || statement.getCommandType() == CommandType.GETDELETED) {
			RowWriter rows = select(req, statement);
			return result(rows.getTable().getColumns(), rows.getRows());
		}
		return write(req, statement);
	}

	/**
	 * The rows of a SELECT, named by the labels of its columns. A user-defined view runs its own
	 * query first; the statement's WHERE, ORDER BY and columns then apply to its rows.
	 */
	private RowWriter select(QueryRequest req, QueryStatement statement) throws Exception {
		String viewQuery = req.getSchema().getViewQuery(statement.getTableName());
		List<Row> source;
		ColumnList<Column> sourceColumns;
		List<Condition> residual = new ArrayList<>();
		// ordered means the rows arrive already sorted. For a view it is true only without ORDER
		// BY, so a view query with ORDER BY is sorted in memory below.
		boolean ordered = statement.getQuery().getOrder().isEmpty();
		if (viewQuery != null) {
			// The view's query is parsed and selected like any table statement, and its output
			// becomes the source. The whole outer WHERE stays residual.
			RowWriter view = select(req, QueryStatement.parse(viewQuery));
			source = view.getRows();
			sourceColumns = view.getTable().getColumns();
			if (statement.getWhereClause() != null)
				residual.add(statement.getWhereClause());
		} else {
			WorkItemQueryReader reader = new WorkItemQueryReader();
			open(reader, req, statement);
			residual = pushFilters(reader, statement.getWhereClause());
			ordered = true;
			for (OrderItem item : statement.getQuery().getOrder()) {
				// Throws ProviderException for an unknown ORDER BY column before any request is
				// sent.
				reader.tableColumns.findColumn(item.getColumnName());
				// addOrder is called first, so every item is offered even after one is refused.
				// ordered stays true only if the builder takes them all.
				ordered = reader.requestSettings.addOrder(item) && ordered;
			}
			reader.read();
			source = reader.output.getRows();
			sourceColumns = reader.tableColumns;
		}
		List<Row> rows = new ArrayList<>();
		try (ExecutionContext ctx = new ExecutionContext()) {
			for (Row row : source) {
				boolean match = true;
				for (Condition c : residual)
					match = match && Boolean.TRUE.equals(c.eval(ctx, row));
				if (match)
					rows.add(row);
			}
		}
		if (!ordered)
			rows.sort((a, b) -> {
				for (OrderItem item : statement.getQuery().getOrder()) {
					String x = a.get(item.getColumnName()), y = b.get(item.getColumnName());
					int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ComparisonExpression.compare(x, y);
					if (c != 0)
						return item.getDirection() == SortDirection.Desc ? -c : c;
				}
				return 0;
			});
		TableDefinition result = new TableDefinition(statement.getTableName());
		// With no selected columns, each source column's display name is used. Otherwise the alias
		// names the column, and findColumn rejects unknown names.
		if (statement.getSelectedColumns().isEmpty())
			for (Column column : sourceColumns)
				result.addColumn(new Column(column.getTableName(), null, column.getDisplayName(), null, column.getSqlType(), 0));
		else
			for (ColumnReference ref : statement.getSelectedColumns()) {
				Column column = sourceColumns.findColumn(ref.getName());
				result.addColumn(new Column(column.getTableName(), null, ref.getAlias(), null, column.getSqlType(), 0));
			}
		RowWriter output = new RowWriter(result);
		for (Row row : rows) {
			// Position i links the result column to its source. The value is read by source name
			// and written under the result name.
			for (int i = 0; i < result.getColumnCount(); i++)
				output.setValue(result.getColumnName(i), row.get(statement.getSelectedColumns().isEmpty()
						? sourceColumns.get(i).getName() : statement.getSelectedColumns().get(i).getName()));
			output.writeRow();
		}
		return output;
	}

	private RowSetData write(QueryRequest req, QueryStatement statement) throws Exception {
		AzureDevOpsConnector connector = new AzureDevOpsConnector();
		open(connector, req, statement);
		Vector<Row> results = new Vector<>();
		try {
			Row request = req.getDataSource().newRow();
			// INSERT and UPDATE build their body with buildInsertOrUpdate unless a column value
			// starts with #Temp. DELETE and #Temp-fed writes go through the key-filter path below.
			if (statement.getCommandType() != CommandType.DELETE && !writesTempTable(statement)) {
				connector.buildInsertOrUpdate(statement.getInsert() != null ? statement.getInsert().rows() : statement.getUpdate().rows());
				request.set("url", connector.requestUrl);
			} else {
				// Every WHERE comparison must be taken by the request builder; any leftover
				// condition means the row cannot be addressed, so the write is refused.
				if (!pushFilters(connector, statement.getWhereClause()).isEmpty())
					throw new DataException("Resolver", "The WHERE clause of a " + statement.getCommandType() + " must name the row by its key.");
				if (statement.getCommandType() != CommandType.DELETE)
					connector.connection.set("postdata", connector.buildJson());
				ODataQueryBuilder builder = (ODataQueryBuilder) connector.requestSettings;
				// The URL is the table's other:baseUrl, the organization, the path from
				// builder.execute(), then the api-version query.
				request.set("url", connector.tableMetadata.getProperty("other:baseUrl") + builder.getOrganization() + "/"
						+ builder.execute() + "?api-version=" + builder.resolveApiVersion());
				connector.repeatElementXPath = "/json";
			}
			// INSERT posts and UPDATE patches; any other command reaching here is sent as DELETE.
			request.set("requestType", statement.getCommandType() == CommandType.INSERT ? "POST"
					: statement.getCommandType() == CommandType.UPDATE ? "PATCH" : "DELETE");
			request.set("repeatElementXPath", connector.repeatElementXPath);
			TextHelper.copyProperties(connector.connection, request, false);
			// Each row the reader extracts from the response at repeatElementXPath becomes one
			// result row.
			for (Row row : connector.reader.read(connector.transport.send(request), connector.repeatElementXPath, request))
				connector.addResultRecord(row, results);
		} catch (ProviderException e) {
			Row error = req.getDataSource().newRow();
			error.set("errorcode", e.getCode());
			error.set("message", e.getMessage());
			connector.addResultRecord(error, results);
		}
		return writeResult(results);
	}

	/**
	 * True when the value MetadataUtils.getColumnValue gives for any query column starts with
	 * #Temp.
	 */
	private static boolean writesTempTable(QueryStatement statement) {
		for (ColumnReference column : statement.getQuery().getColumns())
			if (TextHelper.startsWith(MetadataUtils.getColumnValue(statement.getQuery().getColumns(), column.getName()), "#Temp", true))
				return true;
		return false;
	}

	private RowSetData stage(Schema schema, InsertStatement insert) {
		if (insert == null)
			throw new DataException("Resolver", "Temp tables take INSERT only.");
		// Staged rows are kept in the schema's database map under the table name. The list is
		// created by the first INSERT, and later INSERTs append to it.
		List<Row> staged = schema.getDatabase().computeIfAbsent(insert.getTableName(), name -> new ArrayList<>());
		Vector<Row> results = new Vector<>();
		RowIterator rows = insert.rows();
		while (rows.next()) {
			Row row = new Row();
			for (String name : insert.getColumnNames())
				row.set(name, rows.getValue(rows.indexOf(name)));
			staged.add(row);
			Row result = new Row();
			result.set("success", "true");
			results.add(result);
		}
		return writeResult(results);
	}

	private static void open(RestConnector connector, QueryRequest req, QueryStatement statement) {
		connector.open(req.getSchema(), req.getDataSource(), statement, statement.getTableName());
		// Unsupported commands are rejected here, before any request is built.
		if (!connector.isSupportedOperation(statement.getCommandType()))
			throw new DataException("Resolver", statement.getCommandType() + " is not supported.");
	}

	/**
	 * Hands each comparison of an AND-only WHERE to the request builder; gives back the conditions
	 * it does not take.
	 */
	private static List<Condition> pushFilters(RestConnector connector, Condition where) {
		List<Condition> residual = new ArrayList<>();
		List<Condition> leaves = new ArrayList<>();
		// If any OR appears in the AND tree, the whole WHERE stays residual and nothing is pushed.
		// The partial leaves collected before that are discarded.
		if (where != null && !andLeaves(where, leaves)) {
			residual.add(where);
			return residual;
		}
		for (Condition leaf : leaves) {
			// A leaf qualifies only if it is a comparison whose left side names a column of the
			// connector's table, and whose right side is a literal or a list of literals.
			Column column = leaf instanceof ComparisonExpression && ((ComparisonExpression) leaf).getLeft() instanceof ColumnReference
					? connector.tableColumns.getColumn(((ColumnReference) ((ComparisonExpression) leaf).getLeft()).getName()) : null;
			FilterOperand value = column == null ? null : operand(((ComparisonExpression) leaf).getRight());
			// A leaf that is unsuitable or refused by addFilter stays residual and is evaluated on
			// the rows later. For example, in Id = 1 AND Foo = 2, where Foo is no table column,
			// Foo = 2 stays behind.
			if (value == null || !connector.requestSettings.addFilter(((ComparisonExpression) leaf).getOperator(),
					new FilterOperand(column, column.getName(), null), value, false))
				residual.add(leaf);
		}
		return residual;
	}

	private static boolean andLeaves(Condition condition, List<Condition> leaves) {
		if (condition instanceof LogicalExpression) {
			LogicalExpression and = (LogicalExpression) condition;
			// Recursion flattens nested ANDs into leaves from left to right; both sides are cast
			// to Condition.
			return and.getOperator() == LogicalOperator.And && andLeaves((Condition) and.getLeft(), leaves)
					&& andLeaves((Condition) and.getRight(), leaves);
		}
		leaves.add(condition);
		return true;
	}

	/**
	 * A literal, or a list of literals, as a filter value; null for anything else.
	 */
	private static FilterOperand operand(Expression value) {
		if (value instanceof ValueList) {
			Expression[] items = ((ValueList) value).getItems();
			String[] values = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				// A single null or NULL-typed item makes the whole list unpushable.
				if (items[i].getValue() == null || items[i].getValue().getType() == ValueType.NULL)
					return null;
				values[i] = items[i].getValue().asString(null);
			}
			// For example, IN (1, 2, 3) gives the text "1,2,3" plus the three separate values.
			return new FilterOperand(null, String.join(",", values), values);
		}
		if (value.getValue() == null || value.getValue().getType() == ValueType.NULL)
			return null;
		return new FilterOperand(null, value.getValue().asString(null), null);
	}

	private static RowSetData writeResult(List<Row> results) {
		List<Column> columns = new ArrayList<>();
		// Success is typed BOOLEAN; the other result columns are VARCHAR.
		for (String name : RESULT_COLUMNS)
			columns.add(new Column(null, null, name, name, name.equals("Success") ? Types.BOOLEAN : Types.VARCHAR, 0));
		return result(columns, results);
	}

	private static RowSetData result(List<Column> columns, List<Row> rows) {
		List<Row> values = new ArrayList<>();
		for (Row row : rows) {
			Row value = new Row();
			for (int i = 0; i < columns.size(); i++)
				value.set(String.valueOf(i), row.get(columns.get(i).getName()) == null ? ValueConstants.NULL_VALUE
						: row.get(columns.get(i).getName()));
			values.add(value);
		}
		return new RowSetData(columns.toArray(new Column[0]), values);
	}
}
