/*
 * Discovers views for one project over REST and turns response rows into TableDefinition entries
 * appended to the inherited views list. Each request method sets includeTeams and includeBacklogs
 * before calling executeRequest. processRow receives every response row and reads those flags to
 * decide what the row means. Team rows are buffered and later used to fetch each team's backlogs;
 * query folders become Query_ views and backlogs become Backlog_ views. Script files whose names
 * contain _internal.rsd add predefined views.
 */
package GalnoVex;

import java.util.ArrayList;

public class AzureDevOpsQueryExtractor extends AzureDevOpsConnector
{
	private String baseUrl;
	private String projectName;
	private boolean includeTeams;
	private boolean includeBacklogs;
	private String backlogName;
	private String backlogId;
	private String projectId;
	/**
	 * Team rows gathered by processRow during requestTeams; requestBacklogs issues one request per
	 * entry.
	 */
	private ArrayList<Row> pendingTeams;

	public AzureDevOpsQueryExtractor()
	{
		baseUrl = "https://dev.azure.com/";
		includeTeams = false;
		includeBacklogs = false;
		pendingTeams = new ArrayList();
	}

	/**
	 * Order matters. requestTeams queues team rows in pendingTeams, and requestBacklogs then
	 * iterates them. A configured url replaces the default base and ends with one slash.
	 */
	@Override
	public void prepareRequests() throws ProviderException
	{
		if (!StringUtil.isNullOrEmpty(connection.get("url")))
		{
			// For example, a value ending in x// and a value ending in x both end in x/ here.
			baseUrl = (connection.get("url").replaceAll("/+$", "") + "/");
		}

		readProjectInfo();
		requestTeams();
		requestQueries();
		requestBacklogs();

		loadInternalViews();
	}

	@Override
	public void readProjectInfo() throws ProviderException
	{
		// Assumes requestSettings is an ODataQueryBuilder. projectName holds the builder's
		// organization, which every later URL places right after baseUrl.
		ODataQueryBuilder qbuilder = (ODataQueryBuilder) requestSettings;
		projectName = qbuilder.getOrganization();
		if (StringUtil.isNullOrEmpty(qbuilder.getProjectId()))
		{
			// If the project id is still empty afterwards, requestTeams and requestQueries build
			// their URLs but skip the request.
			ensureProjectId();
		}

		projectId = qbuilder.getProjectId();
		repeatElementXPath = "/json/value";
	}

	@Override
	public void processRow(Row row) throws ProviderException
	{
		// The url test runs before includeBacklogs is read, and requestBacklogs also sets
		// includeTeams, so only rows with an empty url reach the backlog branch.
		if ((includeTeams) && (!StringUtil.isNullOrEmpty(row.get("url"))))
		{
			pendingTeams.add(row);
		} else
		{
			if (includeBacklogs)
			{
				// For project P, team T and backlog id B the columnUrl is
				// P/T/_apis/work/backlogs/B. The getter is a list of semicolon-separated templates
				// ending with that path plus /workItems.
				addViewRecord("Backlog_" + backlogName + "_"
						+ row.get("name"), projectId + "/"
						+ backlogId + "/_apis/work/backlogs/"
						+ row.get("id"), "backlog",

						"_apis/wit/workitems?ids={ids};_apis/wit/workitems/{id};{projectId}/_apis/wit/workitems/{id};"
								+ projectId
								+ "/"
								+ backlogId
								+ "/_apis/work/backlogs/"
								+ row.get("id") + "/workItems");
			} else
			{
				// Query folder rows arrive flattened, with keys such as children_0_id and
				// children_0_children_1_name. Each loop stops at the first index whose id is
				// empty.
				if (StringUtil.toBoolean(row.get("haschildren"), false))
				{
					for (int i = 0; !StringUtil.isNullOrEmpty(row.get("children_" + i
							+ "_id")); i++)
					{
						String prefix = "children_" + i;

						// A child with children is a subfolder: only its own children can become
						// views, and the subfolder itself never does.
						if (StringUtil.toBoolean(row.get(prefix + "_haschildren"), false))
						{
							for (int j = 0; !StringUtil.isNullOrEmpty(row.get("children_"
									+ i + "_" + "children" + "_" + j
									+ "_id")); j++)
							{
								String subPrefix = prefix
										+ "_"
										+ "children"
										+ "_"
										+ j;

								// Entries without a wiql link are skipped.
								if (!StringUtil.isNullOrEmpty(row.get(subPrefix
										+ "__links_wiql_href")))
								{
									// Only the query's own name is used, so same-named queries in
									// different folders give the same raw view name.
									String viewName = "Query_"
											+ row.get(subPrefix
													+ "_name");
									String columnUrl = extractRelativePath(row.get(subPrefix
											+ "__links_wiql_href"));

									addViewRecord(viewName, columnUrl,
											"queries",

											"_apis/wit/workitems?ids={ids};_apis/wit/workitems/{id};{projectId}/_apis/wit/workitems/{id};"
													+ columnUrl);
								}

							}

						} else if (!StringUtil.isNullOrEmpty(row.get(prefix
								+ "__links_wiql_href")))
						{
							String viewName = "Query_"
									+ row.get(prefix + "_name");
							String columnUrl = extractRelativePath(row.get(prefix
									+ "__links_wiql_href"));

							addViewRecord(viewName, columnUrl, "queries",
									"_apis/wit/workitems?ids={ids};_apis/wit/workitems/{id};{projectId}/_apis/wit/workitems/{id};"
											+ columnUrl);
						}

					}

				}

			}

		}

	}

	/**
	 * Sanitizes the name and stores the baseUrl in effect at discovery time with the view. The
	 * three response paths set below are the same for every discovered view.
	 */
	private void addViewRecord(String rawName, String columnUrl,
			String viewType, String viewGetter)
	{
		String viewName = StringUtil.sanitizeName(rawName);

		TableDefinition result = new TableDefinition(viewName);

		result.setProperty("columnUrl", columnUrl);
		result.setProperty("other:viewType", viewType);
		result.setProperty("other:get", viewGetter);
		result.setProperty("other:baseUrl", baseUrl);
		result.setProperty("other:relativexPath", "/json/workItems");
		result.setProperty("other:subrelativexPath", "/json/value");
		result.setProperty("other:singlerelativexPath", "/json");

		views.add(result);
	}

	private void requestTeams() throws ProviderException
	{
		includeTeams = true;
		includeBacklogs = false;
		// Example: base B, organization O and project id P give B + O/_apis/projects/P/teams.
		requestUrl = (baseUrl + projectName + "/_apis/projects/" + projectId + "/"
				+ "teams");
		if (!StringUtil.isNullOrEmpty(projectId))
		{
			executeRequest();
		}
	}

	private void requestQueries() throws ProviderException
	{
		includeTeams = false;
		includeBacklogs = false;
		// $depth=2 returns exactly the two folder levels that processRow walks.
		requestUrl = (baseUrl + projectName + "/" + projectId + "/" + "_apis/wit/queries?api-version="
				+ getApiVersion() + "&" + "$depth=2");
		if (!StringUtil.isNullOrEmpty(projectId))
		{
			executeRequest();
		}
	}

	/**
	 * backlogName and backlogId are set before each request so processRow can name views. For
	 * example, team "Core" and backlog "Stories" give Backlog_Core_Stories before sanitizing.
	 */
	private void requestBacklogs() throws ProviderException
	{
		for (Row curTeam : pendingTeams)
		{
			includeTeams = true;
			includeBacklogs = true;
			backlogName = curTeam.get("name");
			backlogId = curTeam.get("id");
			// Example: base B, organization O, project id P and team id T give B +
			// O/P/T/_apis/work/backlogs.
			requestUrl = (baseUrl + projectName + "/" + projectId + "/"
					+ backlogId + "/" + "_apis/work/backlogs");

			executeRequest();
		}

	}

	/**
	 * Reads predefined view definitions from the script location and builds one view per matching
	 * file from the first parsed row.
	 */
	private void loadInternalViews() throws ProviderException
	{
		ScriptStore queryFileStore = new ScriptStore(scriptLocation, null);

		String[] internalViewFiles = queryFileStore.getDirectory().listFiles();

		try
		{
			for (String fileName : internalViewFiles)
			{
				if ((queryFileStore.getContent(fileName) != null)
						&& (StringUtil.contains(fileName, "_internal.rsd", true)))
				{
					Row foundRow = queryFileStore.parse(
							queryFileStore.getContent(fileName)).get(0);

					TableDefinition result = new TableDefinition(
							foundRow.get("info:title"));
					result.setDescription(foundRow
							.get("info:description"));

					// Missing properties default to an empty string; only supportgetdeleted
					// defaults to "false".
					result.setProperty("other:viewType",
							StringUtil.defaultIfNull(foundRow
									.get("other:viewType"), ""));
					result.setProperty("other:get", StringUtil.defaultIfNull(foundRow
							.get("other:get"), ""));
					result.setProperty("other:baseUrl", StringUtil.defaultIfNull(foundRow
							.get("other:baseUrl"), ""));
					result.setProperty(
							"other:relativexPath",
							StringUtil.defaultIfNull(
									foundRow.get("other:relativexPath"),
									""));
					result.setProperty("other:supportgetdeleted", StringUtil.defaultIfNull(foundRow
							.get("other:supportgetdeleted"), "false"));
					result.setProperty(
							"other:subrelativexPath",
							StringUtil.defaultIfNull(
									foundRow.get("other:subrelativexPath"),
									""));
					result.setProperty("other:singlerelativexPath", StringUtil.defaultIfNull(foundRow
							.get("other:singlerelativexPath"), ""));
					result.setProperty("other:scanObject", StringUtil.defaultIfNull(foundRow
							.get("other:scanObject"), ""));
					result.setProperty("other:sliceColumn", StringUtil.defaultIfNull(foundRow
							.get("other:sliceColumn"), ""));
					result.setProperty("other:sliceTable", StringUtil.defaultIfNull(foundRow
							.get("other:sliceTable"), ""));
					result.setProperty("other:sliceForeignKey", StringUtil.defaultIfNull(foundRow
							.get("other:sliceForeignKey"), ""));
					result.setProperty("other:sliceType", StringUtil.defaultIfNull(foundRow
							.get("other:sliceType"), ""));
					result.setProperty("other:isInternal", "true");

					views.add(result);
				}

			}

		} catch (Exception ex)
		{
			// Any failure ends the scan and is rethrown, and views already added stay in views.
			throw new ProviderException("AzureDevOps", StringUtil
					.getMessage(ex));
		}

	}

	/**
	 * This extractor is passed as the receiver, so response rows arrive in processRow. The
	 * invalid-iteration-path error is swallowed so that one team cannot abort discovery.
	 */
	private void executeRequest() throws ProviderException
	{
		request.set("url", requestUrl);
		request.set("repeatElementXPath", repeatElementXPath);
		// Copied onto the shared request object after url and repeatElementXPath are set.
		TextHelper.copyProperties(requestOptions, request, true);
		try
		{
			executeRequest(reader, connection, this, request);
		} catch (ProviderException ex)
		{
			// An outdated backlog iteration path is tolerated
			if (!StringUtil.contains(
					StringUtil.getMessage(ex),
					"The backlog iteration path that you specified is no longer valid. ",
					true))
			{
				throw ex;
			}
		}
	}

	/**
	 * Returns the part of href after baseUrl, the organization and a slash. It uses the encoded
	 * organization when href contains it. Example: base B, organization O and href B +
	 * O/P/_apis/wit/wiql/Q give P/_apis/wit/wiql/Q.
	 */
	private String extractRelativePath(String href)
	{
		String columnUrl;
		if (StringUtil.contains(href, StringUtil.encode(projectName), false))
		{
			columnUrl = StringUtil.split(href, baseUrl + StringUtil.encode(projectName)
					+ "/")[1];
		} else
		{
			columnUrl = StringUtil.split(href, baseUrl + projectName + "/")[1];
		}

		return columnUrl;
	}
}
