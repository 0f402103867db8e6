/*
 * Turns a SQL-style statement into request URLs for the Azure DevOps REST API. addFilter and
 * addOrder translate predicates and sort items into entries of the inherited parameters map, and
 * each reports whether it handled its item. execute then picks URL templates from table properties
 * by operation, adds paging, scope, api-version and table-specific defaults for SELECT, and passes
 * everything to buildUrl. Because execute reads what the filters stored, including a deferred
 * filterError, filters must be added before it runs. hasAllKeys and toQueryString inspect the same
 * map afterwards.
 */
package GalnoVex;

import java.sql.Types;
import java.util.Enumeration;

public class ODataQueryBuilder extends RequestBuilder {
   private String organization;
   private String projectId;
   private String repositoryId;
   private String[] urlParts;
   private String apiVersion;
   private Exception lastError;
   private boolean needsIdsCheck = false;
   private ServiceException filterError;

   @Override
   public String execute() throws ServiceException {
      // SELECT may list several ";"-separated templates in other:get, while the other operations
      // use a single template. DELETE uses other:delete only for ReleaseDefinitions; any other
      // DELETE falls through to other:update.
      if(this.operation == Operation.SELECT) {
         this.urlParts = Utils.split(this.table.getProperty("other:get"), ";");
         this.addDefaultParameters();
      } else if(Utils.isEqual(this.tableName, "ReleaseDefinitions") && this.operation == Operation.DELETE) {
         this.urlParts = new String[]{this.table.getProperty("other:delete")};
      } else if(this.operation == Operation.INSERT) {
         this.urlParts = new String[]{this.table.getProperty("other:insert")};
      } else {
         this.urlParts = new String[]{this.table.getProperty("other:update")};
      }

      String filter = null;

      try {
         // The parameters gathered so far feed buildUrl. When the result carries two "?"
         // separators, the second is turned into "&".
         filter = replaceSecondQuestionMark(this.buildUrl(this.parameters, this.urlParts, true, false, this.operation == Operation.SELECT, false));
      } catch (ServiceException e) {
         // For SELECT the error is kept for getErrorMessage and execute returns null; other
         // operations propagate it.
         if(this.operation == Operation.SELECT) {
            this.lastError = e;
         } else {
            throw e;
         }
      }

      return filter;
   }

   private void addDefaultParameters() throws ServiceException {
      String top = "$top";
      String skip = "$skip";
      // These three tables take top and skip without the "$" prefix.
      if(Utils.isEqual(this.tableName, "CommitChanges") || Utils.isEqual(this.tableName, "ReleaseApprovals") || Utils.isEqual(this.tableName, "Users")) {
         top = "top";
         skip = "skip";
      }

      // A filter error that addFilter deferred during a SELECT surfaces here, before any default
      // parameter is added.
      if(this.filterError != null) {
         throw this.filterError;
      } else {
         // With other:supportsOffset, both page size and offset are sent. With only
         // other:supportsToken, just the page size is sent. With neither, no paging parameters are
         // added.
         if(Utils.toBoolean(this.table.getProperty("other:supportsOffset"), false)) {
            this.parameters.put(top, new QueryParameter(top, Utils.asString(this.pageSize), Operator.EQUAL, new Column(this.tableName, this.tableName, top, top, Types.VARCHAR, 2000)));
            this.parameters.put(skip, new QueryParameter(skip, this.offset, Operator.EQUAL, new Column(this.tableName, this.tableName, skip, skip, Types.VARCHAR, 2000)));
         } else if(Utils.toBoolean(this.table.getProperty("other:supportsToken"), false)) {
            this.parameters.put(top, new QueryParameter(top, Utils.asString(this.pageSize), Operator.EQUAL, new Column(this.tableName, this.tableName, top, top, Types.VARCHAR, 2000)));
         }

         // projectId is added only for tables outside projectScopedTables and only when the column
         // is marked required. It never replaces a projectId that the filters already set.
         if(!Utils.contains(AzureDevOpsConnector.projectScopedTables, this.tableName)) {
            Column fieldId = this.columns.getColumn("projectId");
            if(!this.parameters.containsKey("projectId") && Utils.toBoolean(fieldId.getProperty("required"), false)) {
               this.parameters.put("projectId", new QueryParameter("projectId", this.projectId, Operator.EQUAL, fieldId));
            }
         }

         if(Utils.contains(AzureDevOpsConnector.gitScopedTables, this.tableName)) {
            Column repositoryColumn = this.columns.getColumn("repositoryId");
            // For git-scoped tables the builder's repositoryId is used unless a filter already
            // supplied one.
            if(!this.parameters.containsKey("repositoryId")) {
               this.parameters.put("repositoryId", new QueryParameter("repositoryId", this.repositoryId, Operator.EQUAL, repositoryColumn));
            }
         }

         // WorkItemsHistory is the one table sent without an api-version. resolveApiVersion checks
         // the parameters map, so its ids, projectId and buildId tests see the entries added
         // above.
         if(!Utils.isEqual(this.tableName, "WorkItemsHistory")) {
            String apiVersionParam = this.resolveApiVersion();
            this.parameters.put("api-version", new QueryParameter("api-version", apiVersionParam, Operator.EQUAL, null));
         }

         // && binds tighter than ||. WorkItemRelations therefore always gets $expand=relations,
         // overwriting any value, while WorkItems gets it only when no $expand is set.
         // needsIdsCheck records that ids came with no column, which stops hasAllKeys from
         // treating WorkItemRelations as complete.
         if(Utils.isEqual(this.tableName, "WorkItemRelations") || Utils.isEqual(this.tableName, "WorkItems") && !this.parameters.containsKey("$expand")) {
            this.parameters.put("$expand", new QueryParameter("$expand", "relations", Operator.EQUAL, null));
            if(this.parameters.containsKey("ids") && this.parameters.get("ids").getColumn() == null) {
               this.needsIdsCheck = true;
            }
         }

         if(Utils.isEqual(this.tableName, "BuildDefinitions") && !this.parameters.containsKey("queryOrder")) {
            this.parameters.put("queryOrder", new QueryParameter("queryOrder", "definitionNameAscending", Operator.EQUAL, null));
         }

         if(Utils.isEqual(this.tableName, "WorkItemsFields") || Utils.isEqual(this.tableName, "WorkItemRevisionFields")) {
            // This overwrites any $expand already present for these two tables.
            this.parameters.put("$expand", new QueryParameter("$expand", "fields", Operator.EQUAL, null));
         }

         // The request passes when the table is none of WorkItems, WorkItemsFields and
         // WorkItemRelations, or when ids is set. For example, WorkItems without ids falls through
         // to the "Id is required" error.
         if(!Utils.isEqual(this.tableName, "WorkItems") && !Utils.isEqual(this.tableName, "WorkItemsFields") && !Utils.isEqual(this.tableName, "WorkItemRelations") || this.parameters.containsKey("ids")) {
            if(Utils.isEqual(this.tableName, "BuildWorkItems")) {
               // BuildWorkItems needs at least one of buildId, fromBuildId or toBuildId.
               if(!this.parameters.containsKey("buildId") && !this.parameters.containsKey("fromBuildId") && !this.parameters.containsKey("toBuildId")) {
                  throw RequestErrors.create("400", Utils.format("Column {0} is required to retrieve the results from {1} table", new String[]{"BuildId", this.tableName}), new Object[0]);
               }

               if(this.parameters.containsKey("fromBuildId") && this.parameters.containsKey("toBuildId")) {
                  // With a full from/to range, only the first SELECT template is kept.
                  this.urlParts = new String[]{this.urlParts[0]};
               }
            }

            return;
         }

         throw RequestErrors.create("400", Utils.format("Column {0} is required to retrieve the results from {1} table", new String[]{"Id", this.tableName}), new Object[0]);
      }
   }

   public String getErrorMessage() {
      return Utils.getMessage(this.lastError);
   }

   @Override
   public boolean addFilter(Operator operator, FilterOperand columnName, FilterOperand valueName, boolean needType) throws ServiceException {
      boolean added = true;
      // A filter is pushed down only when the column is marked filterable and its
      // supported-operator list accepts this operator. Otherwise only the TfvcChangesets
      // CreatedDate case below can still add a parameter.
      if(Utils.toBoolean(columnName.column.getProperty("other:filterable"), false) && FilterUtil.supportsOperator(columnName.column.getProperty("other:supportedoperators"), operator)) {
         Column fieldInfo = columnName.column;
         String fieldValue = valueName.stringValue;
         // other:filtername takes precedence over other:internalname as the parameter name.
         String filterOption = Utils.isEmpty(fieldInfo.getProperty("other:filtername"))?fieldInfo.getProperty("other:internalname"):fieldInfo.getProperty("other:filtername");
         // TIMESTAMP values are sent in UTC as yyyy-MM-ddTHH:mm:ss.
         if(fieldInfo.getSqlType() == Types.TIMESTAMP) {
            fieldValue = DateTimeValue.parse(fieldValue, false, true).toUtc().format("yyyy-MM-dd\'T\'HH:mm:ss");
         }

         String[] fixedFilterOptions = Utils.split(filterOption, ";");
         String filterKey;
         // A filter name with several ";"-separated entries of the form key:op,op maps each
         // operator to its own key. findOperatorKey chooses that key, and the value is stored
         // under it.
         if(fixedFilterOptions.length > 1) {
            filterKey = this.findOperatorKey(operator, fixedFilterOptions);
            this.parameters.put(filterKey, new QueryParameter(filterKey, fieldValue, Operator.EQUAL, fieldInfo));
         } else if(operator == Operator.IN) {
            StringBuilder allowedValues = new StringBuilder();
            String[] inValues = valueName.values;
            int valueCount = inValues.length;

            for(int index = 0; index < valueCount; ++index) {
               String value = inValues[index];
               allowedValues.append(value).append(',');
            }

            // Dropping the trailing comma turns values a, b and c into "a,b,c". At least one value
            // is needed, since an empty array makes this setLength(-1), which throws.
            allowedValues.setLength(allowedValues.length() - 1);
            filterKey = allowedValues.toString();
            // The parameter carries no column, so hasAllKeys never counts it as a key.
            this.parameters.put(filterOption, new QueryParameter(filterOption, filterKey, Operator.EQUAL, null));
         } else {
            try {
               String values = !Utils.isEmpty(fieldInfo.getProperty("info:value"))?fieldInfo.getProperty("info:value"):fieldInfo.getProperty("values");
               // A value outside the allowed list (info:value, else values) of a SELECT is kept in
               // filterError and thrown later by addDefaultParameters, and addFilter still returns
               // true. Other operations throw it here.
               if(!Utils.isEmpty(values) && !Utils.listContains(values, fieldValue, true)) {
                  throw RequestErrors.create("400", "The values allowed for {0} are {1}", new Object[]{fieldInfo.getDisplayName(), values});
               }

               this.parameters.put(filterOption, new QueryParameter(filterOption, fieldValue, Operator.EQUAL, fieldInfo));
            } catch (ServiceException error) {
               if(this.operation != Operation.SELECT) {
                  throw error;
               }

               this.filterError = error;
            }
         }
      } else if(Utils.isEqual(this.tableName, "TfvcChangesets") && Utils.isEqual(columnName.getText(), "CreatedDate")) {
         // For TfvcChangesets CreatedDate, > and >= become fromDate, < and <= become ToDate, and
         // any other operator is not pushed down.
         if(operator != Operator.BIGGER && operator != Operator.BIGGER_EQUAL) {
            if(operator == Operator.SMALLER || operator == Operator.SMALLER_EQUAL) {
               this.parameters.put("ToDate", new QueryParameter("ToDate", valueName.getText(), Operator.EQUAL, null));
            } else {
               added = false;
            }
         } else {
            this.parameters.put("fromDate", new QueryParameter("fromDate", valueName.getText(), Operator.EQUAL, null));
         }
      } else {
         // false tells the caller that the predicate was not turned into a request parameter.
         added = false;
      }

      return added;
   }

   @Override
   public boolean addOrder(OrderItem order) throws ServiceException {
      boolean known = false;
      // BuildDefinitions ordering is pushed down only when the WHERE clause gives a ProjectId.
      if(Utils.isEqual(this.tableName, "BuildDefinitions") && Utils.isEmpty(FilterUtil.findValue(this.statement.getWhereClause(), "ProjectId"))) {
         return false;
      } else {
         Column fieldInfo = this.columns.getColumn(order.getColumnName());
         if(!Utils.isEmpty(fieldInfo.getProperty("other:orderby"))) {
            String orderDirection = order.getDirection() == SortDirection.Asc?"Ascending":"Descending";
            String orderName = fieldInfo.getProperty("other:ordername");
            // The value is other:ordername, or other:internalname when that is empty, followed by
            // "Ascending" or "Descending". For example, an ordername of name with Desc gives
            // "nameDescending".
            String internalName = Utils.isEmpty(orderName)?fieldInfo.getProperty("other:internalname") + orderDirection:orderName + orderDirection;
            this.parameters.put("queryOrder", new QueryParameter("queryOrder", internalName, Operator.EQUAL, null));
            known = true;
         }

         // When maxTime or minTime is present the method reports false, even though queryOrder has
         // already been stored.
         if(known && (this.parameters.containsKey("maxTime") || this.parameters.containsKey("minTime"))) {
            known = false;
         }

         return known;
      }
   }

   public boolean hasAllKeys() throws ServiceException {
      boolean ret = false;
      int requiredKeys = 0;
      Enumeration enumKeys = this.parameters.keys();

      while(enumKeys.hasMoreElements()) {
         String mapKey = enumKeys.nextElement().toString();
         QueryParameter queryField = this.parameters.get(mapKey);
         // Only parameters bound to a key column with EQUAL are counted; defaults added without a
         // column never are.
         if(queryField.getColumn() != null && queryField.getColumn().isKey() && queryField.getOperator() == Operator.EQUAL) {
            ++requiredKeys;
         }
      }

      // The key set is complete when the count equals other:numberofkeys (default 1), or for
      // WorkItemRelations unless ids arrived without a column.
      if(Utils.toInt(this.table.getProperty("other:numberofkeys"), 1) == requiredKeys || Utils.isEqual(this.table.getName(), "WorkItemRelations") && !this.needsIdsCheck) {
         ret = true;
      }

      return ret;
   }

   public String toQueryString(String url) {
      StringBuilder urlQuery = new StringBuilder(url);
      Enumeration enumKeys = Utils.keysOf(this.parameters);

      while(enumKeys.hasMoreElements()) {
         String key = (String)enumKeys.nextElement();
         // Paging parameters are left out. Every other parameter is appended as "&key=value" with
         // its value as given, so url must already contain a "?".
         if(Utils.contains(AzureDevOpsConnector.pagingParameterNames, key)) {
            continue;
         }

         QueryParameter queryField = this.parameters.get(key);
         urlQuery.append("&" + key + "=" + queryField.getValue());
      }

      return urlQuery.toString();
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   public String getOrganization() {
      return this.organization;
   }

   public void setProjectId(String projectId) {
      this.projectId = projectId;
   }

   public String getProjectId() {
      return this.projectId;
   }

   public void setRepositoryId(String repositoryId) {
      this.repositoryId = repositoryId;
   }

   private String findOperatorKey(Operator op, String[] supportedOperators) {
      String[] options = supportedOperators;
      int optionCount = supportedOperators.length;

      // Each option has the form "key:operators", with the operators comma-separated. The first
      // key whose list parses to op wins, and "" is returned when none does.
      for(int i = 0; i < optionCount; ++i) {
         String supportedOperator = options[i];
         String[] columnInfo = Utils.split(supportedOperator, ":");
         String[] operators = Utils.split(columnInfo[1], ",");
         String[] operatorList = operators;
         int operatorCount = operators.length;

         for(int j = 0; j < operatorCount; ++j) {
            String operator = operatorList[j];
            if(FilterUtil.parseOperator(operator) == op) {
               return columnInfo[0];
            }
         }
      }

      return "";
   }

   private String replaceSecondQuestionMark(String query) {
      // More than two pieces means at least two "?". Only the second becomes "&", so
      // "items?id=1?top=5" becomes "items?id=1&top=5", and any later "?" stays.
      if(Utils.split(query, "?").length > 2) {
         StringBuilder sb = new StringBuilder(query);
         int firstQuestionMark = query.indexOf('?');
         int secondQuestionMark = query.indexOf('?', firstQuestionMark + 1);
         sb.setCharAt(secondQuestionMark, '&');
         return sb.toString();
      } else {
         return query;
      }
   }

   public String resolveApiVersion() {
      String versionValue = this.apiVersion;
      // With no configured version the base is "6.0"; the table name then picks a preview suffix.
      if(Utils.isEmpty(versionValue)) {
         versionValue = "6.0";
      }

      // Every table named in this list gets "-preview.1" in the final else, so Tasks gives
      // "6.0-preview.1" when no version is configured.
      if(!Utils.isEqual(this.tableName, "AuditLogEntries") && !Utils.isEqual(this.tableName, "BacklogColumnFields") && !Utils.isEqual(this.tableName, "BacklogPanelFields") && !Utils.isEqual(this.tableName, "Backlogs") && !Utils.isEqual(this.tableName, "BacklogWorkItems") && !Utils.isEqual(this.tableName, "DeploymentGroupMachines") && !Utils.isEqual(this.tableName, "DeploymentGroups") && !Utils.isEqual(this.tableName, "FeedPermissions") && !Utils.isEqual(this.tableName, "Feeds") && !Utils.isEqual(this.tableName, "FeedUpstreamSources") && !Utils.isEqual(this.tableName, "FeedViews") && !Utils.isEqual(this.tableName, "IterationWorkItems") && !Utils.isEqual(this.tableName, "ProjectProperties") && !Utils.isEqual(this.tableName, "PullRequestAttachments") && !Utils.isEqual(this.tableName, "TaskGroupInputs") && !Utils.isEqual(this.tableName, "TaskGroups") && !Utils.isEqual(this.tableName, "TaskGroupSourceDefinitions") && !Utils.isEqual(this.tableName, "Tasks") && !Utils.isEqual(this.tableName, "TestAttachments") && !Utils.isEqual(this.tableName, "TestConfigurations") && !Utils.isEqual(this.tableName, "TestPlans") && !Utils.isEqual(this.tableName, "TestSessions") && !Utils.isEqual(this.tableName, "TestVariables")) {
         // Backlog_ tables get "-preview.1" only when no ids filter is set.
         if(Utils.startsWith(this.tableName, "Backlog_", true)) {
            if(this.parameters.containsKey("ids")) {
               return versionValue;
            } else {
               return versionValue + "-preview.1";
            }
         } else if(!Utils.isEqual(this.tableName, "TestCasePointAssignments") && !Utils.isEqual(this.tableName, "TestCases") && !Utils.isEqual(this.tableName, "Users")) {
            if(Utils.isEqual(this.tableName, "Teams") && !this.parameters.containsKey("projectId")) {
               return versionValue + "-preview.3";
            } else if(Utils.isEqual(this.tableName, "BuildWorkItems") && !this.parameters.containsKey("buildId")) {
               return versionValue + "-preview.2";
            } else if(Utils.isEqual(this.tableName, "Dashboards")) {
               // This compares the configured apiVersion, not versionValue. With apiVersion "6.0",
               // Dashboards gets "6.0-preview.3"; with none set, the base also becomes "6.0" but
               // the suffix is "-preview.2". VariableGroups works the same way, with preview.2 and
               // preview.1.
               return Utils.isEqual(this.apiVersion, "6.0")?versionValue + "-preview.3":versionValue + "-preview.2";
            } else {
               return Utils.isEqual(this.tableName, "VariableGroups")?(Utils.isEqual(this.apiVersion, "6.0")?versionValue + "-preview.2":versionValue + "-preview.1"):versionValue;
            }
         } else {
            return versionValue + "-preview.2";
         }
      } else {
         return versionValue + "-preview.1";
      }
   }

   public void setApiVersion(String apiVersion) {
      this.apiVersion = apiVersion;
   }
}
