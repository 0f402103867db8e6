package GalnoVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the REST connectors: one statement on one table. open() readies the connector for the
 * statement; read() sends the table's requests page by page and hands each response row to
 * processRow, which writes the result rows to output. Schema discovery (schemaDiscovery) gathers
 * the columns of a table in columns instead, and view discovery its views in views.
 */
public abstract class RestConnector {
	// the connection settings, copied for this statement
	protected Row connection;
	protected DataSource dataSource;
	protected Schema metadata;
	protected QueryStatement statement;
	protected String tableName;
	protected TableDefinition tableMetadata;
	protected ColumnList<Column> tableColumns = new ColumnList<>();
	protected RequestBuilder requestSettings;
	protected RequestTransport transport;
	protected ServiceClient cnx;
	protected JsonRowReader reader = new JsonRowReader();
	protected RowWriter output;
	protected Row request = new Row();
	// settings every request of the base page loop starts with
	protected Row requestOptions = new Row();
	protected String requestUrl;
	protected String repeatElementXPath = "/json";
	protected String[] jsonXmlPaths = new String[0];
	protected String[] jsonXpathsErrorCode = new String[0];
	// where processRow reads each result column in a response row
	protected String[] resultColumns;
	protected int pageSize = 100;
	protected String pageOffset;
	protected AtomicReference<String> nextOffset = new AtomicReference<>();
	protected String nextPageLink;
	protected boolean hasMoreData;
	protected int rowCount;
	protected boolean schemaDiscovery;
	protected ArrayList<ColumnDefinition> columns = new ArrayList<>();
	protected Hashtable<String, QueryParameter> criteria = new Hashtable<>();
	protected ArrayList<TableDefinition> views = new ArrayList<>();
	protected String scriptLocation;

	public RestConnector() {
		requestOptions.set("requestType", "GET");
	}

	/**
	 * Readies the connector for a statement (null for discovery) on a table.
	 */
	public void open(Schema schema, DataSource source, QueryStatement statement, String tableName) {
		metadata = schema;
		dataSource = source;
		scriptLocation = schema.getScriptLocation();
		this.statement = statement;
		this.tableName = tableName;
		connection = source.newRow();
		TextHelper.copyProperties(schema.getSettings(), connection, true);
		initialize();
		registerEntityTypes();
		// configure reads the table's columns, and afterConnect the settings configure applies
		tableMetadata = MetadataUtils.loadTableMetadata(source, tableName, true);
		tableColumns = tableMetadata.getColumns();
		configure(source);
		afterConnect();
	}

	/**
	 * Creates the request builder and the transport.
	 */
	public abstract void initialize();

	protected abstract void registerEntityTypes();

	public void afterConnect() {
		tableColumns = tableMetadata.getColumns();
		pageSize = TextUtil.toInt(tableMetadata.getProperty("other:defaultPageSize"), pageSize);
		requestSettings.pageSize = pageSize;
		requestSettings.setStatement(statement);
		if (statement != null)
			requestSettings.setStatementType(statement.getCommandType() == CommandType.GETDELETED ? Operation.SELECT
					: Operation.valueOf(statement.getCommandType().name()));
	}

	public void configure(DataSource source) {
		transport.setErrorPaths(jsonXmlPaths, jsonXpathsErrorCode);
	}

	public abstract boolean isSupportedOperation(CommandType operationCode);

	/**
	 * Reads the table: the result rows end in output.
	 */
	public void read() {
		loadSchema();
		output = new RowWriter(tableMetadata);
		prepareRequests();
		finish();
	}

	/**
	 * Result columns are read at their own names.
	 */
	public void loadSchema() {
		resultColumns = new String[tableColumns.size()];
		for (int i = 0; i < resultColumns.length; i++)
			resultColumns[i] = tableColumns.get(i).getName();
	}

	/**
	 * Sends one request a page for as long as prepareRequest leaves hasMoreData set and the
	 * previous page named a next offset or link.
	 */
	public void prepareRequests() {
		hasMoreData = true;
		while (hasMoreData) {
			pageOffset = nextOffset.getAndSet(null);
			requestSettings.setOffset(pageOffset == null ? "0" : pageOffset);
			request = dataSource.newRow();
			TextHelper.copyProperties(requestOptions, request, true);
			prepareRequest();
			if (!hasMoreData)
				break;
			request.set("url", requestUrl);
			request.set("repeatElementXPath", repeatElementXPath);
			nextPageLink = null;
			executeRequest(reader, connection, this, request);
			hasMoreData = nextOffset.get() != null || !TextUtil.isEmpty(nextPageLink);
		}
	}

	/**
	 * Sets requestUrl and repeatElementXPath for the next page; a connector without a URL sends
	 * nothing.
	 */
	public void prepareRequest() {
		if (TextUtil.isEmpty(requestUrl))
			hasMoreData = false;
	}

	public void readProjectInfo() {
		// connectors that read the project's own data first override this
	}

	/**
	 * Sends the request, with the settings it does not name itself, and hands the rows at its
	 * repeatElementXPath to the receiver. With a subXPath, the rows are those at the subXPath of
	 * the response when it has one; else the rows found are followed: their ids are requested
	 * through the table's templates and each row at the subXPath of that response is joined with
	 * the row of its id.
	 */
	public void executeRequest(JsonRowReader reader, Row settings, RestConnector receiver, Row request) {
		TextHelper.copyProperties(settings, request, false);
		String json = transport.send(request);
		nextPageLink = TextUtil.isEmpty(request.get("header:x-ms-continuationtoken")) ? request.get("header:link")
				: request.get("header:x-ms-continuationtoken");
		String subXPath = request.get("subXPath");
		String list = tableMetadata.getProperty("other:relativexPath"), subList = tableMetadata.getProperty("other:subrelativexPath");
		// A key filter that is answered with a list (work items by ids, or those of a saved query
		// or a backlog) is read as the table's list, not at its single-entity path.
		if (!schemaDiscovery && TextUtil.isEmpty(subXPath) && !TextUtil.isEmpty(subList)
				&& TextUtil.textEquals(request.get("repeatElementXPath"), tableMetadata.getProperty("other:singlerelativexPath"))
				&& (reader.hasPath(json, list) || reader.hasPath(json, subList))) {
			request.set("repeatElementXPath", list);
			subXPath = subList;
		}
		List<Row> rows;
		if (!TextUtil.isEmpty(subXPath) && reader.hasPath(json, subXPath)) {
			rows = reader.read(json, subXPath, request);
			// rows read by their ids hold the id at "id", which the key column may read elsewhere
			for (Row row : rows)
				if (row.get(idPath()) == null && row.get("id") != null)
					row.set(idPath(), row.get("id"));
		} else {
			rows = reader.read(json, request.get("repeatElementXPath"), request);
			if (!TextUtil.isEmpty(subXPath) && !rows.isEmpty())
				rows = follow(rows, subXPath, request);
		}
		receiver.rowCount = 0;
		for (Row row : rows) {
			receiver.rowCount++;
			receiver.processRow(row);
			receiver.checkNextPage(row);
		}
	}

	/**
	 * Where a response row holds the id of the table's Id column.
	 */
	private String idPath() {
		Column key = tableColumns.getColumn("Id");
		return key == null ? "id" : JsonRowReader.toName(TextHelper.defaultIfEmpty(key.getProperty("other:internalname"), "id"), "_");
	}

	private List<Row> follow(List<Row> rows, String subXPath, Row request) {
		String idPath = idPath();
		Hashtable<String, Row> byId = new Hashtable<>();
		List<String> ids = new ArrayList<>();
		for (Row row : rows)
			if (!TextUtil.isEmpty(row.get(idPath))) {
				byId.put(row.get(idPath), row);
				ids.add(row.get(idPath));
			}
		String entityPath = requestSettings.getEntityPath();
		requestSettings.getParameters().put("ids", new QueryParameter("ids", String.join(",", ids), Operator.EQUAL, null));
		// the same offset again, so the path is built again with the ids
		requestSettings.setOffset(requestSettings.offset);
		Row subRequest = dataSource.newRow();
		TextHelper.copyProperties(request, subRequest, true);
		subRequest.set("url", request.get("url").substring(0, request.get("url").indexOf(entityPath)) + requestSettings.getEntityPath());
		List<Row> joined = new ArrayList<>();
		for (Row child : reader.read(transport.send(subRequest), subXPath, subRequest)) {
			Row row = dataSource.newRow();
			Row parent = byId.get(TextUtil.toSafeString(child.get("id")));
			TextHelper.copyProperties(child, row, true);
			if (parent != null)
				TextHelper.copyProperties(parent, row, false);
			joined.add(row);
		}
		return joined;
	}

	/**
	 * Pages that are always read whole name no next page.
	 */
	public void checkNextPage(Row row) {
	}

	/**
	 * Writes the row's value of each result column, where it has one, as one output row.
	 */
	public void processRow(Row row) {
		for (int i = 0; i < resultColumns.length; i++) {
			String value = row.get(JsonRowReader.toName(resultColumns[i], "_"));
			if (value != null)
				output.setValue(tableColumns.get(i).getName(), value);
		}
		output.writeRow();
	}

	/**
	 * Ends schema discovery: the table's columns are those of its script file, if getFileMap names
	 * one, then the discovered columns whose names are new.
	 */
	public void finish() {
		if (!schemaDiscovery)
			return;
		String file = (String) getFileMap().get(tableName.toLowerCase());
		TableDefinition script = file == null ? null : new ScriptStore(scriptLocation, null).load(file);
		if (script != null)
			for (Column column : script.getColumns())
				tableMetadata.addColumn(column);
		for (ColumnDefinition column : columns)
			if (tableMetadata.getColumns().getColumn(column.getName()) == null)
				tableMetadata.addColumn(column);
	}

	/**
	 * Maps lower-case table names to the script files that hold their declared columns.
	 */
	public Hashtable getFileMap() {
		return new Hashtable();
	}
}
