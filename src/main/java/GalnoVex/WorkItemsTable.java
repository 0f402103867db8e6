package GalnoVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds a table schema in four ways: backlog views, internal work item field lists, other
 * internal views scanned from sample rows, and regular views from column configuration.
 */
public class WorkItemsTable extends AzureDevOpsConnector
{
  private boolean isBacklog = false;
  private boolean isInternal = false;
  private boolean isWorkItemQuery = false;
  PropertyMap scanStore;  // map between a json property name (key) and its string value (value)

  @Override
  public void afterConnect() throws DataProviderException
  {
    tableMetadata = MetadataUtils.loadTableMetadata(dataSource, tableName, true);
    isBacklog = Util.equalsIgnoreCase(tableMetadata.getProperty("other:viewType"), "backlog");
    isInternal = Util.equalsIgnoreCase(tableMetadata.getProperty("other:isInternal") , "true");
    // The default URL is the base URL, organization and columnUrl; internal views replace it
    // below.
    requestUrl = tableMetadata.getProperty("other:baseUrl") + ((ODataQueryBuilder) this.requestSettings).getOrganization() + "/" + tableMetadata.getProperty("columnUrl");

    if ( isInternal && schemaDiscovery)  // internal view and schema discovery, we need to adjust the query for the column config and also post-process the fields
    {
      if (Util.equalsIgnoreCase("WorkItems", tableMetadata.getName()) || Util.equalsIgnoreCase("WorkItemRevisions", tableMetadata.getName())) // required for api to retrieve fields/extensionFields
      {
        isWorkItemQuery = true;
        // A set url property ends with one slash; the table's base URL is used as-is and so must
        // already end with one.
        requestUrl = (Util.isNullOrEmpty(connection.get("url")) ? tableMetadata.getProperty("other:baseUrl") : connection.get("url").replaceAll("/+$", "") + "/") + ((ODataQueryBuilder) this.requestSettings).getOrganization() + "/" + getUrlSegment() + fieldsApiPath(tableMetadata);
        repeatElementXPath = tableMetadata.getProperty("other:relativexPath");
      }
      else // regular internal view
      {
        // A non-null scanStore is what makes finish add the scanned columns.
        scanStore = new PropertyMap();
        reader.setSkipPrefixed(true);
        requestUrl = buildBatchUrl();
        // finish turns the underscore-separated property names back into slash paths.
        reader.setMode(ParseMode.JSON_STREAM_FLATTEN);

        // append the scanning object property as it is within the json document
        repeatElementXPath = tableMetadata.getProperty("other:relativexPath") + "/" + tableMetadata.getProperty("other:scanObject");
      }
    }

  }

  /**
   * Called once per row read during discovery; the flags set in afterConnect pick the handler.
   */
  @Override
  public void processRow(Row dr) throws DataProviderException
  {
    // for each field call this method
    if ( isBacklog )
    {
      addBacklogColumns(dr);
    }
    else if ( isInternal )
    {
      if( isWorkItemQuery ) // this is a work item query that needs to have a separate call to retrieve details on extensionFields
      {
        addField(dr);
      }
      else
      {
        copyFields(dr);
      }
    }
    else
    {
      addColumns(dr);
    }
  }

  @Override
  public void finish() throws DataProviderException
  {
    if ( scanStore != null ) // internal view setup so now need to extract property and create column
    {
      Enumeration keys = Util.enumerate(scanStore.keys());
      while (keys.hasMoreElements())
      {
        String prop = (String) keys.nextElement();
        // E.g. property "a_b" becomes path "<scanObject>/a/b"; every underscore turns into a
        // slash.
        String path =  tableMetadata.getProperty("other:scanObject") + "/" + Util.replace(prop, "_", "/");
        String name = uniqueName(prop);
        ColumnDefinition def = new ColumnDefinition(false, name, scanStore.get(prop), path,Boolean.valueOf(true), "", "");
        columns.add(def);
      }
    }

    super.finish();
  }

  // used to add the path to list the fields in the project
  private String fieldsApiPath(TableDefinition item)
  {
    String apiPath = "";

    if (Util.equalsIgnoreCase(item.getName(), "WorkItems") || Util.equalsIgnoreCase(item.getName(), "WorkItemRevisions"))
    {
      apiPath = "/_apis/wit/fields?api-version=" + getApiVersion() + "&$expand=extensionFields";
    }

    return apiPath;
  }

  // construct a batch call to retrieve the odata collection and schema discovery
  private String buildBatchUrl() throws DataProviderException
  {
    requestSettings.setStatementType(Operation.SELECT);
    requestSettings.setTableMetadata(tableMetadata);
    requestSettings.setTableName(tableMetadata.getName());
    requestSettings.setCriteria(criteria);
    requestSettings.getParameters().put("batchSize", new QueryParameter("batchSize", "200",
                                                                                   Operator.EQUAL, null));
    ((ODataQueryBuilder) requestSettings).setApiVersion(this.metadata.getProperty("AzureDevOpsServiceAPI"));
    String path = ((ODataQueryBuilder) requestSettings).execute();
    return tableMetadata.getProperty("other:baseUrl") + this.metadata.getProperty("Organization") + "/" + path;
  }

  private void addBacklogColumns(Row dr) throws DataProviderException
  {
    ColumnDefinition def = new ColumnDefinition(true, "Id", "string", "target/id",Boolean.valueOf(true), "ids",
                                                "Unique ID of the Work Item");
    def.setProperty("other:supportedoperators", "=,in");
    columns.add(def);

    int i = 0;
    String column;
    String path;
    // Entries are read by index until the first missing name, so a gap in the numbering ends the
    // scan.
    if ( !Util.isNullOrEmpty( dr.get("columnfields_"+ i +"_columnfieldreference_name") ) )
    {
      while (!Util.isNullOrEmpty(dr.get("columnfields_" + i + "_columnfieldreference_name"))) {
        String tmp = "columnFields_" + i;
        column = dr.get(tmp + "_columnfieldreference_name");
        // The reference name is lowercased for the path, e.g. "A.B" becomes "fields/a.b".
        path = "fields/" + dr.get(tmp + "_columnfieldreference_referencename").toLowerCase();

        // A configured id column is skipped because Id was already added as the key above.
        if (!Util.equalsIgnoreCase(column, "id")) {
          def = new ColumnDefinition(false, column, "string", path, Boolean.valueOf(true), "", "");
          columns.add(def);
        }

        i++;
      }
    }

    def = new ColumnDefinition(true, "ProjectId", "string", "projectId", Boolean.valueOf(true),"projectId", "Id of the Project");
    def.setProperty("other:mirror", "true");
    columns.add(def);

    def = new ColumnDefinition(false, "AreaPath", "string", "AreaPath", Boolean.valueOf(true),"AreaPath", "Area paths are used to filter the backlog items based on the team");
    def.setProperty("other:mirror", "true");
    columns.add(def);

    def = new ColumnDefinition(true, "TeamId", "string", "teamId", Boolean.valueOf(true),"teamId", "Id of the Team");
    def.setProperty("other:mirror", "true");
    columns.add(def);
  }

  private void addColumns(Row dr) throws DataProviderException
  {
    int i = 0;
    String column;
    String path;
    if (!Util.isNullOrEmpty(dr.get("columns_" + i + "_name"))) {
      while (!Util.isNullOrEmpty(dr.get("columns_" + i + "_name"))) {
        String tmp = "columns_" + i;
        column = dr.get(tmp + "_name");
        path = "fields/" + dr.get(tmp + "_referenceName").toLowerCase();

        // An id column becomes the key, filterable with = and in, and its path is the lowercased
        // name rather than a fields/ path.
        if (Util.equalsIgnoreCase(column, "id")) {
          ColumnDefinition def = new ColumnDefinition(true, column, "string", column.toLowerCase(),Boolean.valueOf(true), "ids",
                                                      "Unique ID of the Work Item");
          def.setProperty("other:supportedoperators", "=,in");
          columns.add(def);
        } else {
          ColumnDefinition def = new ColumnDefinition(false, column, "string", path, Boolean.valueOf(true), "", "");
          columns.add(def);
        }

        i++;
      }
    }

    // Url and ProjectId are always appended after the configured columns.
    ColumnDefinition def = new ColumnDefinition(false, "Url", "string", "url",Boolean.valueOf(false), "", "URL of the WorkItem");
    columns.add(def);

    def = new ColumnDefinition(true, "ProjectId", "string", "projectId",Boolean.valueOf(true), "projectId", "Id of the Project");
    def.setProperty("other:mirror","true");
    columns.add(def);
  }

  private void addField(Row dr) throws DataProviderException
  {
    String tmp = dr.get("name");
    // The display name is made unique against the columns added so far.
    String column = this.uniqueName(tmp);

    String ref = dr.get("referenceName");

    // For WorkItems, fields already in the connector's fixed work item list are skipped to avoid
    // duplicate columns; WorkItemRevisions keeps them.
    if ( Util.contains(AzureDevOpsConnector.workItemFieldNames, ref, true) && Util.equalsIgnoreCase( tableName,"WorkItems" ) ) {
      return; // skip as duplicate
    }

    String path = "fields/" + ref;
    String type = toFieldType(dr.get("type"));

    ColumnDefinition def = new ColumnDefinition(false, column, type, path,Boolean.valueOf(false),"", dr.get("description") );
    columns.add(def);
  }

  /**
   * Anything other than dateTime, boolean or double becomes string.
   */
  private static String toFieldType(String type)
  {
    // used to DataType names used for columns to typed data types
    String fieldType = "string";
    if ( Util.equalsIgnoreCase( "dateTime", type ) )
      fieldType = "datetime";
    else if (Util.equalsIgnoreCase( "boolean", type ) )
      fieldType = "boolean";
    else if (Util.equalsIgnoreCase( "double", type ) )
      fieldType = "double";

    return fieldType;
  }

  private void copyFields(Row dr) throws DataProviderException
  {
    // for general schema discovery that has as associative list of field names to their value
    Enumeration e = Util.elements(dr.getNames());
    while (e.hasMoreElements())
    {
      String propName = (String)e.nextElement();
      // "$" in a row name is stored as "_", so finish also turns it into a path separator.
      String jsonName =  Util.replace(propName, "$", "_");
      String val = dr.get(propName);
      scanStore.put(jsonName, val);
    }
  }

  @Override
  public Hashtable getFileMap()
  {
    Hashtable h = new Hashtable();
    h.put(tableName.toLowerCase(), tableName + "_internal.rsd");
    return h;
  }

  /**
   * Appends the smallest free number from 2 upward, compared case-insensitively: with "Title" and
   * "title2" taken, "Title" becomes "Title3".
   */
  protected String uniqueName(String tmp)
  {
    if (containsName(columns, tmp))
    {
      int i = 2;
      while (true)
      {
        if (!containsName(columns, tmp + i))
        {
          tmp = tmp + i;
          break;
        }

        i++;
      }
    }

    return tmp;
  }

  /**
   * Linear scan, so each uniqueName call grows with the column count.
   */
  private static boolean containsName(ArrayList<ColumnDefinition> list, String name)
  {
    for (ColumnDefinition col : list)
    {
      if (Util.equalsIgnoreCase( col.getName(), name ))
      {
        return true;
      }
    }

    return false;
  }

}
