/*
 * Builds and interprets Azure DevOps REST requests for several tables. prepareRequest picks the
 * request URL, the repeat-element path and the sub-path from the table name and metadata
 * properties. processRow reshapes each returned row, in some tables fanning one row out into many
 * output rows. The WorkItemIds table is scanned in id ranges of 20000 up to the highest id found
 * by a first query. Request parameters are copied into every output row.
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WorkItemQueryReader extends AzureDevOpsConnector {
	/**
	 * Set by prepareRequest for the two field tables and read by processRow to emit one row per
	 * field.
	 */
	private boolean fieldsQueryMode = false;
	private boolean workItemIdsMode = false;
	private String projectId = null;
	private String repositoryId = null;
	/**
	 * Starting at 1 makes the id-range loop run at least once. processRow adds 1 per row, so a
	 * batch that yields rows keeps the loop going.
	 */
	private int pendingBatches = 1;
	private int workItemOffset = 0;
	
	@Override
	public void prepareRequest() throws DataException {
		
		// Without an entity path no request can be built, so the failure is logged and paging
		// stops.
		if(TextUtil.isEmpty(requestSettings.getEntityPath())){
			logFailure();
			hasMoreData = false;
			return;
		}
		
		workItemIdsMode = TextUtil.textEquals(tableName, "WorkItemIds");
		// A connection url ends with one slash; the baseUrl setting is used as it stands.
		String baseUrl = TextUtil.isEmpty(connection.get("url"))? tableMetadata.getProperty("other:baseUrl") : connection.get("url").replaceAll("/+$", "") + "/";
		// The request URL is the base URL, then the organization, a slash and the entity path.
		requestUrl = (baseUrl + ((ODataQueryBuilder)requestSettings).getOrganization() + "/" + requestSettings.getEntityPath());
		// Tables that support tokens get the stored next-page value appended as a
		// continuationToken parameter. Otherwise a value that looks like an absolute link is
		// stripped of its escaped angle brackets, and the part before the first semicolon is
		// rebuilt as the query. For example, "&lt;U&gt;; rel=next" yields U.
		if(!TextUtil.isEmpty(nextPageLink) && TextUtil.toBoolean(tableMetadata.getProperty("other:supportsToken"), false)) { 
			requestUrl += "&continuationToken=" + nextPageLink; 
		} else if(!TextUtil.isEmpty(nextPageLink) && (TextUtil.contains(nextPageLink, "https://", true) || (TextUtil.contains(nextPageLink, "http://", true) && TextUtil.contains(nextPageLink, "next", true)))) {
			nextPageLink = TextUtil.replace(nextPageLink, "&lt;", "");
			nextPageLink = TextUtil.replace(nextPageLink, "&gt;", "");
			requestUrl = ((ODataQueryBuilder)requestSettings).toQueryString(TextUtil.split(nextPageLink, ";")[0]);
		}
		
		// The single-item path is used only when the metadata defines it and all keys were given;
		// otherwise the list path applies.
		if(!TextUtil.isEmpty(tableMetadata.getProperty("other:singlerelativexPath")) && ((ODataQueryBuilder)requestSettings).hasAllKeys()) {
			repeatElementXPath = TextUtil.withPrefix(tableMetadata.getProperty("other:singlerelativexPath"), "/json");
		}else
			repeatElementXPath = tableMetadata.getProperty("other:relativexPath");

		String subrelativexPath = ((ODataQueryBuilder)requestSettings).hasAllKeys() ? tableMetadata.getProperty("other:singlesubrelativexPath") : tableMetadata.getProperty("other:subrelativexPath");

		if (TextUtil.textEquals(tableName, "QueryClauses")) {
			// A clauseType value X moves both paths under it: "/json/X" for rows and
			// "/json/X/clauses" for sub-rows.
			QueryParameter c = requestSettings.getParameters().get("clauseType");
			if(c != null) {
				repeatElementXPath =  "/json/" + c.getValue(); 
				subrelativexPath =  "/json/" + c.getValue() + "/clauses";
			}
			
		} else if(workItemIdsMode) { 
			// request the work item ids in ranges of 20000, up to the highest id, so a range without
			// ids (a gap after deletions) does not end the scan
			Row highest = dataSource.newRow();
			TextHelper.copyProperties(connection, highest, false);
			highest.set("postdata", "{\"query\":\"SELECT [System.Id] FROM workItems ORDER BY [System.Id] DESC\"}");
			highest.set("url", requestUrl + "&$top=1");
			highest.set("repeatElementXPath", repeatElementXPath);
			highest.set("requestType", "POST");
			Row[] last = dataSource.fetchRows(cnx, highest);
			int lastId = last.length == 0 ? 0 : TextUtil.toInt(last[0].get("id"), 0);
			// For example, with highest id 45000 the batches cover (0,20000], (20000,40000] and
			// (40000,60000]. The loop also continues past the highest id while the previous batch
			// produced rows, since processRow raised the counter after it was zeroed.
			while(pendingBatches > 0 || workItemOffset < lastId) { 
				request.set("postdata", buildPageQuery(workItemOffset)); 
				request.set("url", requestUrl); 
				request.set("repeatElementXPath", repeatElementXPath); 
				request.set("requestType", "POST"); 
				// Zeroing before the request means only rows from this batch can keep the loop
				// running.
				pendingBatches = 0; 

				executeRequest(reader, connection, this, request);
				
				// The offset always advances by the full range, so a range with no ids is skipped
				// rather than ending the scan.
				workItemOffset += 20000; 
				// After the range scan no further paging is wanted.
				hasMoreData = false; 
			}
		}
		else if(TextUtil.textEquals(tableName, "Queries")) {
			// A $depth of 1 or 2 points the rows at the matching level of child queries. A single
			// keyed query stays at "/json", and other depths keep the earlier path.
			QueryParameter d = requestSettings.getParameters().get("$depth");
			if (d != null) {
				if(TextUtil.textEquals(d.getValue(), "1")) {
					repeatElementXPath = ((ODataQueryBuilder)requestSettings).hasAllKeys() ? "/json" : "/json/value/children";
				} else if (TextUtil.textEquals(d.getValue(), "2")) {
					repeatElementXPath = ((ODataQueryBuilder)requestSettings).hasAllKeys() ? "/json" : "/json/value/children/children";
				} 
			}
		}
		
		
		if (!TextUtil.isEmpty(subrelativexPath))
			request.set("subXPath", subrelativexPath);
		
		// Field names differ from row to row, so columns are created as they appear instead of
		// coming from a fixed schema.
		if (TextUtil.textEquals(tableName, "WorkItemsFields") || TextUtil.textEquals(tableName, "WorkItemRevisionFields")) { 
			fieldsQueryMode = true;
			projectId = connection.get("projectid"); 
			repositoryId = connection.get("repositoryid"); 
			reader.setDynamicColumns(true);
		}
		
		// The request gets one entry per schema column, mapping the column's internal-name path to
		// its column name.
		if(TextUtil.textEquals(tableName,"AuditLogEntries"))  
			fillInternalNames(request, SchemaUtil.getSchema(output, tableName), repeatElementXPath);
		
	}
	

	@Override
	public void loadSchema() throws DataException  
	{ 
		 // Result columns are renamed by their internalname property only when the base schema
		 // load produced them.
		 super.loadSchema(); 
		 if(resultColumns!=null) 
		 SchemaUtil.mapColumnNames(resultColumns,  tableColumns, "other:internalname");
	}
	
	@Override
	public void checkNextPage(Row row) throws DataException  
	{ 
		
		// A full page (row count equal to the default page size, or pageSize when that property is
		// missing) on a table with offset paging sets the next offset. For example, pageSize 100
		// and offset "200" give "300".
		if (rowCount == TextUtil.toInt(tableMetadata.getProperty("other:defaultPageSize"), pageSize) && TextUtil.toBoolean(tableMetadata.getProperty("other:supportsOffset"), false))
			nextOffset.set(TextUtil.toText(pageSize  + TextUtil.toInt(pageOffset, 0)));
	} 
	
	@Override
	public void processRow(Row row) throws DataException { 
			
		Hashtable<String, QueryParameter> where = requestSettings.getParameters();
		// Writing parameters first gives the rows handed to the base class the parameter values
		// too.
		writeParameters(output, where); 
		
		if(workItemIdsMode)
			pendingBatches++;
		
		if(fieldsQueryMode) { 
			// For a key such as "fields]a]b", removing "fields]" leaves "a]b". Doubling the
			// brackets gives "a][b", and wrapping it gives "[a][b]".
			for(String fieldId : row.getKeys("fields*")) { 
				if(TextUtil.startsWith(fieldId,"fields", true)) { 
					output.setValue("id", row.get("id"));
					output.setValue("revision", row.get("revision"));
					output.setValue("fieldname", "[" + TextUtil.replace(TextUtil.replace(fieldId, "fields]", ""), "]", "][") + "]");
					output.setValue("fieldvalue", row.get(fieldId));
					
					// Parameters are written after the field values, so a parameter with the same
					// column name wins.
					writeParameters(output, where); 
					output.writeRow(); 
				}
			} 
		} else if(TextUtil.textEquals(tableName, "CommitWorkItems")) { 
			// Each non-empty work item id becomes its own row. Its URL comes from the sibling key,
			// for example "workitems_0_url" for "workitems_0_id".
			for(String key : row.getKeys("workitems_*_id")) { 	
				if(!TextUtil.isEmpty(row.get(key))) { 
					
					output.setValue("id", row.get(key));
					output.setValue("commitid", row.get("commitid"));
					output.setValue("Url", row.get(TextUtil.replace(key,"id","url")));
					writeParameters(output, where); 
					output.writeRow(); 
				}
			} 
		} else if(TextUtil.textEquals(tableName, "Commits")) {  
			// The linked ids are collapsed into one comma-separated column before the base class
			// writes the commit row.
			output.setValue("LinkedWorkItems" , joinNonEmptyValues(row, "workitems_*_id")); 
			super.processRow(row); 
		} 
		else if(TextUtil.textEquals(tableName, "WorkItemRelations")) { 
			// Each non-empty relation URL becomes a row. Its other columns come from sibling keys
			// made by replacing "url", for example "relations_2_attributes_name".
			for(String fieldId : row.getKeys("relations_*_url")) { 
				if(!TextUtil.isEmpty(row.get(fieldId))) { 
					
					output.setValue("id", row.get("id")); 
					output.setValue("linkeditemurl", row.get(fieldId)); 
					output.setValue("relationtype", row.get(TextUtil.replace(fieldId,"url","rel")));
					output.setValue("relationname", row.get(TextUtil.replace(fieldId,"url","attributes_name")));
					output.setValue("comment", row.get(TextUtil.replace(fieldId,"url","attributes_comment")));
					output.setValue("islocked", row.get(TextUtil.replace(fieldId,"url","attributes_islocked")));
					output.setValue("actionid", row.get(TextUtil.replace(fieldId,"url","attributes_id")));
					output.setValue("authorizeddate", row.get(TextUtil.replace(fieldId,"url","attributes_authorizeddate")));
					output.setValue("resourcecreateddate", row.get(TextUtil.replace(fieldId,"url","attributes_resourcecreateddate")));
					output.setValue("resourcemodifieddate", row.get(TextUtil.replace(fieldId,"url","attributes_resourcemodifieddate")));
					output.setValue("reviseddate", row.get(TextUtil.replace(fieldId,"url","attributes_reviseddate")));
					
					writeParameters(output, where); 
					output.writeRow(); 
				}
			} 
		}else
			super.processRow(row); 
	}

	/**
	 * The range is open below and closed above. For example, offset 20000 selects ids 20001
	 * through 40000, so consecutive offsets never overlap.
	 */
	protected String buildPageQuery(int offset) throws DataException { 
		JsonBuilder body = new JsonBuilder(); 

		body.setValue("/json/query", 
				"SELECT * FROM workItems "+ 
				"WHERE Id > " + offset + " AND Id <= " + (offset+20000), JsonValueType.TEXT); 
		
		return body.toString(); 
	} 
	

	/**
	 * Joins the values of all keys matching the pattern, skipping empty ones, with ", " between
	 * them.
	 */
	private static String joinNonEmptyValues(Row row, String pattern) throws DataException{ 
		 
		String[] lIds = row.getKeys(pattern); 
		ArrayList<String> workitems = new ArrayList<>(); 
		 
		for(String key : lIds) { 
			if(!TextUtil.isEmpty(row.get(key)))  
				workitems.add(row.get(key)); 
		} 
		 
		return TextUtil.join(", ", workitems); 
	}	
	
	private void logFailure() {
		// Logging happens only when metadata is available. The message names the table and the
		// query builder's error.
		if(metadata != null) 
			metadata.log(1, "[#|WARN]", TextUtil.format("\t[INFO|Messag] Operation failed for table [{0}]: {1}", new String[]{  tableName, ((ODataQueryBuilder)requestSettings).getErrorMessage() }),  "INFO","Messag" ); 
	}
	
	/**
	 * Each request parameter is written to the output column derived from its name.
	 */
	private static void writeParameters(RowWriter output, Hashtable<String, QueryParameter> where) throws DataException { 

 		for(Enumeration<String> e = TextUtil.keys(where); e.hasMoreElements();) { 
 			String name = e.nextElement(); 
 			QueryParameter value = where.get(name);
 			output.setValue(TextUtil.toColumnName(name), value.getValue()); 
 		} 
	}

	/**
	 * For each schema column, the request key is the given path plus the column's internal name,
	 * and the value is the column's name.
	 */
	private static void fillInternalNames(Row result, TableDefinition schema, String columnPath) throws DataException{
		for(int i = 0; i < schema.getColumnCount();i++)
			result.set(columnPath + "/" + schema.getColumnProperty(i,"other:internalName"), schema.getColumnName(i));
	}
}
