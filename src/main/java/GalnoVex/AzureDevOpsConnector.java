/*
 * Connects to the Azure DevOps REST API for table-style commands. initialize creates the
 * transport, the client and one query builder that is shared by two fields. afterConnect loads the
 * table metadata and the API version. configure works out the project and repository ids from the
 * connection, query conditions, the session cache or a lookup request, and puts them on the
 * builder for URL generation. buildJson and buildInsertOrUpdate turn statement columns or a batch
 * of rows into JSON post data and a request URL. addResultRecord maps each response row to a
 * success or error row.
 */
package GalnoVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class for the Azure DevOps API connectors.
 */
public class AzureDevOpsConnector extends RestConnector {

	// tables that are read on GETDELETED without resolving a project id.
	public static final String[] projectScopedTables = { "AgentPools", "AuditLogEntries", "Projects", "Users",
			"WorkItemsHistory", "WorkItemUpdatesHistory", "WorkItemRevisionFields", "WorkItemIds", "TfvcChangesets" };

	// tables read through the git repository scoped end point.
	public static final String[] gitScopedTables = { "GitBranches", "Pushes", "PullRequestReviewers",
			"PullRequestAttachments", "PullRequestWorkItems", "Commits", "CommitChanges", "CommitGitStatus",
			"CommitWorkItems", "GitStats", "PullRequests", "PushRefUpdates" };

	/**
	 * Work item field reference names.
	 */
	public static final String[] workItemFieldNames = new String[] { "System.AssignedTo", "System.ChangedBy",
			"System.CreatedBy", "System.WorkItemType", "System.State", "System.CreatedDate" };

	/**
	 * List of known paging parameter names.
	 */
	public static final String[] pagingParameterNames = new String[] { "$top", "top", "$skip", "skip" };

	/**
	 * Project id used in the generated URLs; it comes from the connection, is replaced by a
	 * ProjectId query condition, or is resolved through ensureProjectId.
	 */
	private String projectId;
	/**
	 * Repository id for git scoped tables; it stays null unless configure reads a RepositoryId
	 * condition or resolves one.
	 */
	private String repositoryId;

	/**
	 * Filled lazily by getApiVersion from the metadata property; null or empty until then.
	 */
	private String apiVersion;

	/**
	 * Same object as requestSettings after initialize, kept with its concrete type so afterConnect
	 * can set the API version without a cast.
	 */
	public ODataQueryBuilder apiSettings;

	@Override
	public void initialize() throws ConnectorException {
		transport = new RequestTransport();
		// Both fields share one ODataQueryBuilder, so ids set through requestSettings in configure
		// and the version set through apiSettings in afterConnect land on the same builder.
		requestSettings = apiSettings = new ODataQueryBuilder();
		cnx = new ServiceClient();
	}

	/**
	 * Handles the ProjectId and RepositoryId parameters required by the project
	 * and repository scoped Azure DevOps APIs.
	 */
	@Override
	public void configure(DataSource source) throws ConnectorException {

		// The message and errorCode nodes of an error response are assigned before super.configure
		// runs.
		this.jsonXmlPaths = new String[] { "/json/message" };
		this.jsonXpathsErrorCode = new String[] { "/json/errorCode" };

		super.configure(source);

		// The connection value is only the starting point; a non-empty ProjectId condition in the
		// query replaces it below.
		projectId = connection.get("ProjectId");
		((ODataQueryBuilder) requestSettings).setOrganization(connection.get("Organization"));

		// special case for GetDeleted & SELECT
		if (this.statement != null) {
			CommandType command = this.statement.getCommandType();

			String projectIdParam = null;
			// Without a query, projectIdParam stays null and the connection value is kept.
			if (this.statement.getQuery() != null)
				projectIdParam = MetadataUtils.getConditionValue(this.statement.getQuery().getCondition(),
						"ProjectId");

			if (!TextHelper.isNullOrEmpty(projectIdParam)) {
				projectId = projectIdParam;
			}

			// && binds tighter than ||, so this reads as SELECT, or GETDELETED on a table not in
			// projectScopedTables. For example, GETDELETED on Projects skips the lookup, while
			// GETDELETED on any other table resolves the id. Either way the lookup runs only when
			// no id is known yet and the ProjectId column is required.
			if ((command == CommandType.SELECT || command == CommandType.GETDELETED
					&& !TextHelper.contains(projectScopedTables, tableName, true))
					&& TextHelper.isNullOrEmpty(projectId) && isRequiredField("ProjectId")) {
				projectId = ensureProjectId();
			}

			// using git scoped end point
			if (command == CommandType.SELECT) {
				if (TextHelper.contains(gitScopedTables, tableName, true)) {
					// The project and repository lookups read apiversion from the connection row,
					// so it is set before any resolve call.
					connection.set("apiversion", getApiVersion());
					String repositoryIdParam = MetadataUtils
							.getConditionValue(this.statement.getQuery().getCondition(), "RepositoryId");

					// A RepositoryId condition in the query wins over any lookup.
					if (!TextHelper.isNullOrEmpty(repositoryIdParam)) {
						repositoryId = repositoryIdParam;
					}

					// The project id is resolved first because it is part of the repository lookup
					// URL, and ensureRepositoryId reads the projectId field.
					if (TextHelper.isNullOrEmpty(repositoryIdParam) && isRequiredField("RepositoryId")) {
						projectId = ensureProjectId();
						repositoryId = ensureRepositoryId();
					}
				}
			}
		}

		// set the project and repository ids as the API settings for the URL generation.
		((ODataQueryBuilder) requestSettings).setProjectId(projectId);
		((ODataQueryBuilder) requestSettings).setRepositoryId(repositoryId);
	}

	/**
	 * Builds the request body from the query's columns. A value naming a #Temp table is expanded
	 * from that table's rows, and any other writable column goes to /json/ plus its internal name
	 * or lowercase name. Read-only columns are left out, and a temp table with no rows adds
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	protected String buildJson() throws ConnectorException {

		JsonBuilder fwdJsonBuilder = new JsonBuilder();

		// json document.
		ColumnList columns = this.statement.getQuery().getColumns();

		for (ColumnReference col : (ColumnList<ColumnReference>) columns) {

			String colName = col.getName();
			String colValueStr = MetadataUtils.getColumnValue(columns, colName);

			Column inputColumn = tableColumns.findColumn(colName);

			// The prefix test ignores case, so a value such as #TEMPitems is treated as a temp
			// table name, not as literal text.
			if (TextHelper.startsWith(colValueStr, "#Temp", true)) {
				Row[] childRows;
				try {
					childRows = TempTableReader.readRows(this.metadata.getDatabase(), colValueStr, colName, "", false,
							true);

					if (childRows.length == 0)
						continue;

					// Without other:childtable, the rows go into one object named by
					// other:internalname. With it, each row becomes an array element under
					// other:filtername.
					if (TextHelper.isNullOrEmpty(inputColumn.getProperty("other:childtable"))) { // not a child table

						appendChildRecords(fwdJsonBuilder, childRows, inputColumn.getProperty("other:internalname"));

					} else {

						TableDefinition childDbTable = MetadataUtils.getTable(this.metadata,
								inputColumn.getProperty("other:childtable"));

						int itemCounter = 0;

						// the child records are written as the items of an array
						for (Row record : childRows) {
							for (String name : record.getNames()) {

								// skip empty values
								if (TextHelper.isNullOrEmpty(record.get(name)))
									continue;

								// Example: with filtername fields, the second row's column whose
								// internalname is name gives /json/fields[1]/name, typed from the
								// child column's type or TEXT.
								String xPath = "/json/"
										+ inputColumn.getProperty("other:filtername") + "[" + itemCounter
										+ "]/";

								xPath = xPath + childDbTable.getColumnProperty(name, "other:internalname");
								fwdJsonBuilder.setValue(xPath, record.get(name),
										MetadataUtils.toJsonValueType(childDbTable.getColumnType(name),
												JsonValueType.TEXT));
							}
							// The index advances once per row, even when every value in that row
							// was empty and skipped.
							itemCounter++;
						}
					}

				} catch (Exception e) {
					// Any failure while reading the temp table or writing its rows is rethrown
					// wrapped in ConnectorOperationException.
					throw new ConnectorOperationException(e);
				}
			} else {

				if (!inputColumn.isReadOnly()) {
					String postDataPath;

					if (!TextHelper.isNullOrEmpty(inputColumn.getProperty("other:internalname"))) {
						postDataPath = inputColumn.getProperty("other:internalname");
					} else {
						// The fallback path is the column name lowercased, e.g. Title becomes
						// /json/title.
						postDataPath = colName.toLowerCase();
					}

					// Three cases: without other:aggregate a typed value is written; an aggregate
					// with other:isarray false writes the text with the builder's default type;
					// any other aggregate wraps the text in brackets as raw JSON, e.g. 1,2 becomes
					// [1,2].
					if (TextHelper.isNullOrEmpty(inputColumn.getProperty("other:aggregate"))) {
						fwdJsonBuilder.setValue("/json/" + postDataPath, colValueStr,
								MetadataUtils.toJsonValueType(inputColumn.getDataType(), JsonValueType.TEXT));
					} else if (TextHelper.isEqual("false", inputColumn.getProperty("other:isarray"))) {
						fwdJsonBuilder.setValue("/json/" + postDataPath, colValueStr);
					} else {
						fwdJsonBuilder.setValue("/json/" + postDataPath, "[" + colValueStr + "]",
								JsonValueType.RAW);
					}
				}
			}
		}

		return fwdJsonBuilder.toString();
	}

	/**
	 * Writes every field of every row under /json/<parent>/ as text, turning dots in a field name
	 * into path levels. For example, fields.title under parent item goes to
	 * /json/item/fields/title. All rows write to the same set of paths.
	 */
	private static JsonBuilder appendChildRecords(JsonBuilder fwdJsonBuilder, Row[] childRows,
			String postParentName) throws ConnectorException {
		for (Row record : childRows) {
			for (String name : record.getNames()) {

				String postFieldName = name;
				postFieldName = TextHelper.replace(postFieldName, ".", "/");
				String xPath = "/json/" + postParentName + "/" + postFieldName;
				fwdJsonBuilder.setValue(xPath, record.get(name), JsonValueType.TEXT);
			}
		}
		return fwdJsonBuilder;
	}

	/**
	 * Builds a batch body and URL for an INSERT when the statement has one, otherwise for an
	 * UPDATE. Each input row n becomes data[n]. The first non-empty value seen for each lookup
	 * name becomes an equality filter, which is passed to the URL builder together with the
	 * table's other:insert or other:update value.
	 */
	protected void buildInsertOrUpdate(RowIterator iter) throws ConnectorException {
		JsonBuilder fwdJsonBuilder = new JsonBuilder();
		ColumnMapping requestJsonObjectMetaData;
		String[] sqlWhereOp;
		if (this.statement.getInsert() != null) {
			InsertStatement insertCommand = this.statement.getInsert();
			requestJsonObjectMetaData = new ColumnMapping(iter, insertCommand.getTableName(),
					insertCommand.getTableName(), insertCommand.getColumnNames(), metadata);
			sqlWhereOp = new String[] { tableMetadata.getProperty("other:insert") };
		} else {
			UpdateStatement updateCommand = this.statement.getUpdate();
			requestJsonObjectMetaData = new ColumnMapping(iter, updateCommand.getTableName(),
					updateCommand.getTableName(), updateCommand.getColumnNames(), metadata);
			sqlWhereOp = new String[] { tableMetadata.getProperty("other:update") };
		}

		// names and columns are index-aligned, so srcColumns[i] describes inputColumns[i].
		String[] inputColumns = requestJsonObjectMetaData.names;
		Column[] srcColumns = requestJsonObjectMetaData.columns;
		Hashtable<String, QueryParameter> hmFilterColumns = new Hashtable<String, QueryParameter>();

		int itemCounter = 0;
		QueryParameter clause;

		while (iter.next()) {

			for (int i = 0; i < inputColumns.length; i++) {

				Column column = srcColumns[i];
				String columnValue = iter.getValue(iter.indexOf(inputColumns[i]));

				// Empty values are skipped entirely: they are neither written to the body nor used
				// as filters.
				if (!TextHelper.isNullOrEmpty(columnValue)) {

					// Read-only columns are kept out of the body but can still supply a filter
					// below.
					if (!column.isReadOnly()) {
						String postDataPath;

						if (!TextHelper.isNullOrEmpty(column.getProperty("other:internalname"))) {
							postDataPath = column.getProperty("other:internalname");
						} else {
							postDataPath = TextHelper.normalizeName(srcColumns[i].getName());
						}

						if (TextHelper.isNullOrEmpty(column.getProperty("other:aggregate"))) {

							// Paths start with data[n]/ rather than /json/; e.g. the third row
							// writes under data[2]/.
							fwdJsonBuilder.setValue("data[" + itemCounter + "]/" + postDataPath,
									columnValue, MetadataUtils.toJsonValueType(column.getDataType(), JsonValueType.TEXT));
						} else {

							// Here any aggregate column is wrapped in brackets as raw JSON;
							// other:isarray is not consulted.
							fwdJsonBuilder.setValue("data[" + itemCounter + "]/" + postDataPath,
									"[" + columnValue + "]", JsonValueType.RAW);
						}
					}

					// check and add the clause
					String lookupColumnName;

					// The filter key is other:filtername if set, otherwise the normalized column
					// name; the QueryParameter itself still carries the raw column name.
					if (TextHelper.isNullOrEmpty(column.getProperty("other:filtername"))) {
						lookupColumnName = TextHelper.normalizeName(srcColumns[i].getName());
					} else {
						lookupColumnName = column.getProperty("other:filtername");
					}

					// create additional clause...
					if (!hmFilterColumns.containsKey(lookupColumnName)) {
						// Only the first row with a value for a key supplies its filter; e.g. ids
						// 5 and 7 in two rows leave the filter id = 5.
						clause = new QueryParameter(column.getName(), columnValue, Operator.EQUAL, null);
						hmFilterColumns.put(lookupColumnName, clause);
					}

				}
			}

			itemCounter++;
		}
		// other:baseUrl is joined directly to the organization, so it needs its own trailing
		// slash. After the organization come a slash, the built path and ?api-version= with the
		// builder's resolved version.
		String URI = tableMetadata.getProperty("other:baseUrl")
				+ ((ODataQueryBuilder) requestSettings).getOrganization() + "/"
				+ requestSettings.buildUrl(hmFilterColumns, sqlWhereOp, true, false, false, false)
				+ "?api-version=" + ((ODataQueryBuilder) requestSettings).resolveApiVersion();
		connection.set("postdata", fwdJsonBuilder.toString());
		this.requestUrl = URI;
		// Response rows are read from the value array of the JSON reply.
		repeatElementXPath = "/json/value";
	}

	/**
	 * A non-empty id in the response row means success and is copied over. Otherwise success is
	 * false, and errorcode and message are carried over as ErrorStatusCode and ErrorMessage.
	 */
	protected void addResultRecord(Row inputRow, Vector<Row> outputRows) throws ConnectorException {
		Row row = dataSource.newRow();
		if (!TextHelper.isNullOrEmpty(inputRow.get("id"))) {
			row.set("id", inputRow.get("id"));
			row.set("success", "true");
		} else {
			row.set("success", "false");
			// http status code is stored in errorcode
			row.set("ErrorStatusCode", inputRow.get("errorcode"));
			// error message is stored in message node
			row.set("ErrorMessage", inputRow.get("message"));
		}
		outputRows.add(row);
	}

	/**
	 * Loads the table metadata before the base initialization and applies the
	 * configured service API version afterwards.
	 */
	@Override
	public void afterConnect() throws ConnectorException {
		// The metadata is loaded and handed to the request settings before super.afterConnect
		// runs; the API version is applied only after it.
		tableMetadata = MetadataUtils.loadTableMetadata(this.dataSource, this.tableName, true);
		this.requestSettings.setTableMetadata(tableMetadata);
		super.afterConnect();
		if (apiSettings != null) {
			apiSettings.setApiVersion(this.metadata.getProperty("AzureDevOpsServiceAPI"));
		}
	}

	// helper methods.

	private boolean isRequiredField(String columnNameOrCriteria) throws ConnectorException {
		// A column counts as required when its required property is true or it belongs to the
		// PullRequests table; a lookup that throws counts as not required.
		Column inputColumn = null;
		try {
			inputColumn = this.tableColumns.findColumn(columnNameOrCriteria);
		} catch (Exception e) {
			return false;
		}
		if (TextHelper.toBoolean(inputColumn.getProperty("required"), false)
				|| TextHelper.isEqual(inputColumn.getTableName(), "PullRequests"))
			return true;
		return false;
	}

	/**
	 * Lookup order: the given id, then the session cache, then a GET of the organization's
	 * projects, whose first id is taken and cached. Throws a 500 error if all three give nothing.
	 */
	public static String resolveProjectId(DataSource source, Row connection, ServiceClient cnxn, String projectId)
			throws ConnectorException {

		if (TextHelper.isNullOrEmpty(projectId))
			projectId = (String) SessionCache.get(source, "ProjectId");

		if (TextHelper.isNullOrEmpty(projectId)) {

			Row projReq = source.newRow();
			TextHelper.copyProperties(connection, projReq, false);
			// resolve project id if required.

			String baseUri;

			// For the analytics schema, the on-premise edition uses the connection url and other
			// editions use the cloud host. The url is appended unchanged, so it needs a trailing
			// slash, and no api-version is added.
			if (TextHelper.isEqual(connection.get("schema"), "analytics")) {
				baseUri = (TextHelper.isEqual(connection.get("AzureDevOpsEdition"), "AzureDevOps OnPremise")
						? connection.get("url") : "https://dev.azure.com/");
				baseUri = baseUri + connection.get("Organization") + "/_apis/projects";
			} else {
				// Trailing slashes are stripped before the organization is added, e.g. a url
				// ending /tfs// gives /tfs/<Organization>/_apis/projects.
				baseUri = (TextHelper.isNullOrEmpty(connection.get("url")) ? "https://dev.azure.com"
						: connection.get("url").replaceAll("/+$", "")) + "/" + connection.get("Organization")
						+ "/_apis/projects?api-version=" + connection.get("apiversion");
			}

			projReq.set("url", baseUri);
			projReq.set("repeatElementXPath", "/json/value");
			projReq.set("requestType", "GET");

			Row[] projectTable;

			String projectName = connection.get("testProjectId");

			// When testProjectId is TEST, a fixed id is returned without any request.
			if (TextHelper.isEqual(projectName, "TEST")) {
				projectTable = new Row[] { source.newRow() };
				projectTable[0].set("id", "837ccd31-8159-4db3-b8ce-de0c36d2a0bf");
			} else {
				projectTable = source.fetchRows(cnxn, projReq);
			}

			// take the id of the first project returned
			if (projectTable != null && projectTable.length != 0) {
				// Only the first project the service lists is used.
				projectId = projectTable[0].get("id");
				SessionCache.put(source, "ProjectId", projectId);
			}
		}

		if (TextHelper.isNullOrEmpty(projectId)) {
			throw ErrorFactory.create("500",
					TextHelper.format("No Project configured for the organization : {0}",
							new String[] { connection.get("Organization") }),
					new Object[0]);
		}

		return projectId;
	}

	public String ensureProjectId() throws ConnectorException {

		// Does nothing when the field is already set. Otherwise it resolves the id and puts it on
		// the builder but not in the field, so callers such as configure assign the returned value
		// themselves.
		String projectId = this.projectId;
		if (TextHelper.isNullOrEmpty(projectId)) {
			// The projects URL is built from the connection's apiversion, so it is set first.
			connection.set("apiversion", getApiVersion());
			projectId = resolveProjectId(dataSource, connection, this.cnx,
					this.projectId);
			((ODataQueryBuilder) requestSettings).setProjectId(projectId);
		}
		return projectId;
	}

	/**
	 * Same lookup order as resolveProjectId; the session keeps the repository of each project.
	 * projectId must already be resolved, because it forms part of the URL.
	 */
	public static String resolveRepositoryId(DataSource source, Row connection, ServiceClient cnxn, String projectId,
			String repositoryId) throws ConnectorException {

		// The cache key joins the prefix and the project id, e.g. project p1 uses RepositoryIdp1,
		// so each project keeps its own repository.
		if (TextHelper.isNullOrEmpty(repositoryId))
			repositoryId = (String) SessionCache.get(source, "RepositoryId" + projectId);

		if (TextHelper.isNullOrEmpty(repositoryId)) {

			Row repoReq = source.newRow();
			TextHelper.copyProperties(connection, repoReq, false);
			// resolve repository id if required.
			String baseUri = (TextHelper.isNullOrEmpty(connection.get("url")) ? "https://dev.azure.com"
					: connection.get("url").replaceAll("/+$", "")) + "/" + connection.get("Organization") + "/" + projectId
					+ "/_apis/git/repositories?api-version=" + connection.get("apiversion");
			repoReq.set("url", baseUri);
			repoReq.set("repeatElementXPath", "/json/value");
			repoReq.set("requestType", "GET");

			Row[] repositoryTable;

			String repoId = connection.get("testRepoId");

			// When testRepoId is TEST, a fixed id is returned without any request.
			if (TextHelper.isEqual(repoId, "TEST")) {
				repositoryTable = new Row[] { source.newRow() };
				repositoryTable[0].set("id", "28478171-fc07-468e-8a53-4a9553fde744");
			} else {
				repositoryTable = source.fetchRows(cnxn, repoReq);
			}

			// take the id of the first repository returned
			if (repositoryTable != null && repositoryTable.length != 0) {
				// Only the first repository the service lists is used.
				repositoryId = repositoryTable[0].get("id");
				SessionCache.put(source, "RepositoryId" + projectId, repositoryId);
			}
		}

		if (TextHelper.isNullOrEmpty(repositoryId)) {
			throw ErrorFactory.create("500",
					TextHelper.format("No Git Repository configured for the project : {0}", new String[] { projectId }),
					new Object[0]);
		}

		return repositoryId;
	}

	public String ensureRepositoryId() throws ConnectorException {
		// Passes the current fields, so projectId must already be resolved, as configure does
		// before calling this.
		String result = resolveRepositoryId(dataSource, connection, this.cnx, projectId,
				repositoryId);
		((ODataQueryBuilder) requestSettings).setRepositoryId(repositoryId);
		return result;
	}

	/**
	 * The project segment of the organization's URLs.
	 */
	protected String getUrlSegment() throws ConnectorException {
		// Resolves on demand; while the projectId field is empty, each call goes through the
		// session cache or the lookup again.
		return ensureProjectId();
	}

	public String getApiVersion() {
		// The version comes from the AzureDevOpsServiceAPI metadata property on first use; without
		// metadata the field stays empty and a later call tries again.
		if (TextHelper.isNullOrEmpty(this.apiVersion) && this.metadata != null) {
			apiVersion = this.metadata.getProperty("AzureDevOpsServiceAPI");
		}
		// 6.0 is used when neither the field nor the metadata gives a value.
		return TextHelper.defaultIfEmpty(apiVersion, "6.0");
	}

	@Override
	public boolean isSupportedOperation(CommandType operationCode) {
		// Only SELECT, INSERT, UPDATE, DELETE and GETDELETED are accepted.
		return operationCode == CommandType.SELECT || operationCode == CommandType.INSERT
				|| operationCode == CommandType.UPDATE || operationCode == CommandType.DELETE
				|| operationCode == CommandType.GETDELETED;
	}

	@Override
	protected void registerEntityTypes() {
		// Nothing is registered without a client, or for readers other than WorkItemQueryReader.
		if (this.cnx != null) {
			// register the relationship types for the work item query readers
			if (this instanceof WorkItemQueryReader) {
				cnx.registerEntityType(WorkItemLinkType.class, EntityAccess.Mode.SELECT);
				cnx.registerEntityType(WorkItemRelationType.class, EntityAccess.Mode.SELECT);
			}
		}
	}

}
