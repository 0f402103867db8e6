/*
 * Answers one request at a time under a lock, from in-memory projects and work items, and reads no
 * Authorization header. Azure DevOps, by contrast, refuses unauthenticated calls to a private
 * organization.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the Azure DevOps REST service, which can't be reached here: a JDK HTTP server on
 * 127.0.0.1, its port chosen at start, serving the calls the driver makes for the organization
 * "myorg" from the data it holds. Every answer is computed from the request: ids, paging
 * ($top/$skip and continuation tokens), WIQL id ranges and the highest id, saved queries, backlogs
 * and the projects written through POST, PATCH and DELETE. Any other organization has no projects.
 */
public class AzureDevOpsStandIn {
	public static final String ORG = "myorg";
	private static final int PROJECT_PAGE = 2;
	private static final Pattern RANGE = Pattern.compile("(?i)Id\\s*>\\s*(\\d+)\\s+AND\\s+Id\\s*<=\\s*(\\d+)");

	private final HttpServer server;
	private final String url;
	private final Map<String, JSONObject> projects = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> workItems = new TreeMap<>();
	private int nextProject = 1;

	private AzureDevOpsStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		for (String name : new String[] { "Alpha", "Bravo", "Charlie", "Delta", "Echo" })
			createProject(new JSONObject().put("name", name).put("description", name + " project"));
		String[][] items = { { "1", "Bug", "Active", "Login fails", "Ann" }, { "2", "Task", "Closed", "Write docs", "Bob" },
				{ "3", "Bug", "Active", "Crash on save", "Ann" }, { "4", "Task", "New", "Plan release", "Cid" },
				{ "5", "Bug", "Resolved", "Slow search", "Bob" }, { "20005", "Task", "New", "Archive logs", "Cid" },
				{ "60001", "Task", "Closed", "Old import", "Bob" } };
		for (String[] i : items) {
			JSONObject fields = new JSONObject().put("System.WorkItemType", i[1]).put("System.State", i[2])
					.put("System.Title", i[3]).put("System.AssignedTo", new JSONObject().put("displayName", i[4]))
					.put("System.TeamProject", "prj-1").put("System.CreatedDate", "2024-01-0" + i[0].charAt(0) + "T10:00:00Z")
					.put("Custom.Title", "Custom " + i[3]);
			workItems.put(Integer.valueOf(i[0]), new JSONObject().put("id", Integer.parseInt(i[0])).put("rev", 1)
					.put("fields", fields).put("url", api("_apis/wit/workItems/" + i[0])));
		}
		workItems.get(1).put("relations", new JSONArray()
				.put(relation("System.LinkTypes.Related", 3, "Related", "see also"))
				.put(relation("System.LinkTypes.Hierarchy-Forward", 2, "Child", "")));
		server.createContext("/", this::handle);
	}

	public static AzureDevOpsStandIn start() throws IOException {
		AzureDevOpsStandIn standIn = new AzureDevOpsStandIn();
		standIn.server.start();
		return standIn;
	}

	public String url() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Azure DevOps stand-in at " + start().url() + ", organization " + ORG);
	}

	private String api(String path) {
		return url + "/" + ORG + "/" + path;
	}

	private JSONObject relation(String rel, int target, String name, String comment) {
		return new JSONObject().put("rel", rel).put("url", api("_apis/wit/workItems/" + target)).put("attributes",
				new JSONObject().put("name", name).put("comment", comment).put("isLocked", false));
	}

	private JSONObject createProject(JSONObject body) {
		String name = body.optString("name");
		if (name.isEmpty() || projects.values().stream().anyMatch(p -> p.getString("name").equalsIgnoreCase(name)))
			return new JSONObject().put("errorcode", "400").put("message", name.isEmpty() ? "The project name is required."
					: "The project " + name + " already exists.");
		String id = "prj-" + nextProject++;
		JSONObject project = new JSONObject().put("id", id).put("name", name).put("description", body.optString("description"))
				.put("url", api("_apis/projects/" + id)).put("state", "wellFormed").put("revision", 1).put("visibility", "private");
		if (body.has("capabilities"))
			project.put("capabilities", body.get("capabilities"));
		projects.put(id, project);
		return project;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new LinkedHashMap<>();
		if (exchange.getRequestURI().getRawQuery() != null)
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
				query.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8),
						URLDecoder.decode(pair.contains("=") ? pair.split("=", 2)[1] : "", StandardCharsets.UTF_8));
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		Object answer;
		synchronized (this) {
			try {
				answer = route(exchange, exchange.getRequestMethod(), path.split("/"), query, body);
			} catch (Failure e) {
				status = e.status;
				answer = new JSONObject().put("message", e.getMessage()).put("typeKey", "FailureException");
			}
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(HttpExchange exchange, String method, String[] p, Map<String, String> query, String body) {
		// p[0] is "", p[1] the organization
		String path = String.join("/", java.util.Arrays.copyOfRange(p, 2, p.length));
		if (!ORG.equals(p[1]))
			return list(new JSONArray());
		Matcher m;
		if (path.equals("_apis/projects") && method.equals("GET"))
			return page(exchange, new JSONArray(projects.values()), query, PROJECT_PAGE);
		// Creates the project at once and answers with it. Azure DevOps queues project creation
		// and answers with an operation reference to poll.
		if (path.equals("_apis/projects") && method.equals("POST"))
			return write(body, this::createProject);
		if ((m = match("_apis/projects/([^/]+)", path)) != null) {
			JSONObject project = projects.get(m.group(1));
			if (project == null)
				throw new Failure(404, "The project " + m.group(1) + " does not exist.");
			// DELETE and PATCH also take effect at once and answer with the project. Azure DevOps
			// queues both and answers with an operation reference.
			if (method.equals("DELETE"))
				return projects.remove(m.group(1));
			if (method.equals("PATCH"))
				return write(body, changes -> {
					for (String key : changes.keySet())
						project.put(key, changes.get(key));
					return project.put("revision", project.getInt("revision") + 1);
				});
			return project;
		}
		if ((m = match("_apis/projects/([^/]+)/teams", path)) != null)
			return list(new JSONArray().put(team("team-1", "Core", m.group(1))).put(team("team-2", "Web", m.group(1))));
		// each project has one repository, numbered as the project: prj-2 has repo-2
		if ((m = match("([^/]+)/_apis/git/repositories", path)) != null)
			return list(new JSONArray().put(new JSONObject().put("id", m.group(1).replace("prj", "repo")).put("name", "main").put("project", m.group(1))));
		if ((m = match("([^/]+)/_apis/git/repositories/([^/]+)/commits", path)) != null && m.group(2).equals(m.group(1).replace("prj", "repo")))
			return page(exchange, commits(!"false".equals(query.get("searchCriteria.includeWorkItems"))), query, Integer.MAX_VALUE);
		// Unknown ids are dropped silently and the list has no size cap. Azure DevOps rejects a
		// batch with a missing id unless told to omit errors, and accepts at most 200 ids.
		if (match("_apis/wit/workitems", path) != null)
			return list(items(query.getOrDefault("ids", "")));
		if ((m = match("(?:[^/]+/)?_apis/wit/workitems/(\\d+)", path)) != null)
			return item(Integer.parseInt(m.group(1)));
		// Only an Id range or a plain ORDER BY [System.Id] DESC is understood, and any other WIQL
		// gets a 400. Azure DevOps runs the full query language.
		if (match("(?:[^/]+/)?_apis/wit/wiql", path) != null && method.equals("POST")) {
			String wiql = new JSONObject(body).getString("query");
			Matcher r = RANGE.matcher(wiql);
			List<Integer> ids = new ArrayList<>(workItems.keySet());
			if (r.find())
				ids.removeIf(id -> id <= Integer.parseInt(r.group(1)) || id > Integer.parseInt(r.group(2)));
			else if (wiql.matches("(?i).*ORDER BY \\[System\\.Id\\] DESC"))
				java.util.Collections.reverse(ids);
			else
				throw new Failure(400, "The WIQL query is not supported by the stand-in.");
			JSONArray refs = new JSONArray();
			for (int id : ids.subList(0, Math.min(ids.size(), Integer.parseInt(query.getOrDefault("$top", "20000")))))
				refs.put(ref(id));
			return new JSONObject().put("queryType", "flat").put("workItems", refs);
		}
		if ((m = match("[^/]+/_apis/wit/wiql/(q1|q2)", path)) != null)
			return savedQuery(m.group(1));
		if (match("[^/]+/_apis/wit/queries", path) != null)
			return list(new JSONArray().put(queryTree(p[2])));
		if ((m = match("[^/]+/_apis/wit/queries/([^/]+)", path)) != null)
			return new JSONObject().put("id", m.group(1)).put("name", "Active Bugs").put("clauses", new JSONObject()
					.put("logicalOperator", "and").put("clauses", new JSONArray()
							.put(clause("System.WorkItemType", "=", "Bug")).put(clause("System.State", "=", "Active"))));
		if (match("[^/]+/_apis/wit/fields", path) != null)
			return list(new JSONArray().put(field("ID", "System.Id", "integer")).put(field("Title", "System.Title", "string"))
					.put(field("State", "System.State", "string")).put(field("Work Item Type", "System.WorkItemType", "string"))
					.put(field("Created Date", "System.CreatedDate", "dateTime")).put(field("Title", "Custom.Title", "string")));
		if ((m = match("[^/]+/(team-\\d)/_apis/work/backlogs", path)) != null) {
			if (m.group(1).equals("team-2"))
				throw new Failure(400, "The backlog iteration path that you specified is no longer valid. Ask your admin to fix it.");
			return list(new JSONArray().put(new JSONObject().put("id", "Microsoft.RequirementCategory").put("name", "Stories")));
		}
		if (match("[^/]+/team-1/_apis/work/backlogs/Microsoft.RequirementCategory", path) != null)
			return new JSONObject().put("id", "Microsoft.RequirementCategory").put("name", "Stories").put("columnFields", new JSONArray()
					.put(columnField("ID", "System.Id")).put(columnField("Title", "System.Title")).put(columnField("State", "System.State")));
		if (match("[^/]+/team-1/_apis/work/backlogs/Microsoft.RequirementCategory/workItems", path) != null)
			return new JSONObject().put("workItems", new JSONArray().put(new JSONObject().put("target", ref(1)))
					.put(new JSONObject().put("target", ref(4))));
		// All revisions come in one batch marked as last, with no continuation, whereas Azure
		// DevOps pages this report.
		if (match("_apis/wit/reporting/workitemrevisions", path) != null)
			return new JSONObject().put("values", new JSONArray(workItems.values())).put("isLastBatch", true);
		if (match("_apis/audit/auditlog", path) != null) {
			JSONArray entries = new JSONArray();
			for (int i = 1; i <= 3; i++)
				entries.put(new JSONObject().put("id", "audit-" + i).put("actionId", "Project.Create").put("actorDisplayName", "Ann")
						.put("details", "Created project " + i).put("area", "Project").put("timestamp", "2024-02-0" + i + "T08:00:00Z"));
			// The continuation token goes out only as a header. Azure DevOps returns the audit
			// log's continuation token and hasMore flag in the body.
			JSONObject page = page(exchange, entries, query, 2);
			return new JSONObject().put("decoratedAuditLogEntries", page.get("value"));
		}
		throw new Failure(404, "The stand-in does not serve " + method + " " + path);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static JSONObject list(JSONArray values) {
		return new JSONObject().put("count", values.length()).put("value", values);
	}

	/**
	 * One page of the values: at most $top (and the server's own limit) from $skip or from the
	 * continuation token; a token for the rest is sent in x-ms-continuationtoken.
	 */
	private static JSONObject page(HttpExchange exchange, JSONArray values, Map<String, String> query, int limit) {
		int from = Integer.parseInt(query.getOrDefault("continuationToken", query.getOrDefault("$skip", "0")));
		int size = Math.min(limit, Integer.parseInt(query.getOrDefault("$top", "100")));
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(values.length(), from + size); i++)
			page.put(values.get(i));
		if (from + size < values.length() && limit != Integer.MAX_VALUE)
			exchange.getResponseHeaders().set("x-ms-continuationtoken", String.valueOf(from + size));
		return list(page);
	}

	/**
	 * Applies a change to each item of {"data": [...]} and answers {"value": [...]}, or to the one
	 * object posted and answers with its result.
	 */
	private static Object write(String body, java.util.function.Function<JSONObject, JSONObject> change) {
		JSONObject posted = new JSONObject(body.isEmpty() ? "{}" : body);
		if (!posted.has("data")) {
			JSONObject result = change.apply(posted);
			if (result.has("errorcode"))
				throw new Failure(Integer.parseInt(result.getString("errorcode")), result.getString("message"));
			return result;
		}
		JSONArray results = new JSONArray();
		for (Object item : posted.getJSONArray("data"))
			results.put(change.apply((JSONObject) item));
		return list(results);
	}

	private JSONObject team(String id, String name, String project) {
		return new JSONObject().put("id", id).put("name", name).put("projectId", project)
				.put("url", api("_apis/projects/" + project + "/teams/" + id));
	}

	private JSONArray commits(boolean withWorkItems) {
		JSONArray commits = new JSONArray();
		int[][] links = { { 1, 2 }, { 3 }, {} };
		for (int i = 0; i < links.length; i++) {
			JSONObject commit = new JSONObject().put("commitId", "c" + (i + 1)).put("comment", "Change " + (i + 1))
					.put("author", new JSONObject().put("name", "Ann").put("date", "2024-03-0" + (i + 1) + "T09:00:00Z"))
					.put("url", api("_apis/git/repositories/repo-1/commits/c" + (i + 1)));
			JSONArray refs = new JSONArray();
			for (int id : links[i])
				refs.put(ref(id));
			if (withWorkItems)
				commit.put("workItems", refs);
			commits.put(commit);
		}
		return commits;
	}

	private JSONArray items(String ids) {
		JSONArray values = new JSONArray();
		for (String id : ids.split(","))
			if (!id.isBlank() && workItems.containsKey(Integer.valueOf(id.trim())))
				values.put(workItems.get(Integer.valueOf(id.trim())));
		return values;
	}

	private JSONObject item(int id) {
		if (!workItems.containsKey(id))
			throw new Failure(404, "Work item " + id + " does not exist.");
		return workItems.get(id);
	}

	private JSONObject ref(int id) {
		return new JSONObject().put("id", id).put("url", api("_apis/wit/workItems/" + id));
	}

	private JSONObject savedQuery(String id) {
		JSONArray columns = new JSONArray().put(columnRef("ID", "System.Id")).put(columnRef("Title", "System.Title"));
		JSONArray refs = new JSONArray();
		for (JSONObject item : workItems.values()) {
			JSONObject fields = item.getJSONObject("fields");
			if (id.equals("q1") ? fields.getString("System.WorkItemType").equals("Bug") && fields.getString("System.State").equals("Active")
					: fields.getJSONObject("System.AssignedTo").getString("displayName").equals("Cid"))
				refs.put(ref(item.getInt("id")));
		}
		return new JSONObject().put("queryType", "flat").put("columns", id.equals("q1") ? columns.put(columnRef("State", "System.State"))
				: columns.put(columnRef("Assigned To", "System.AssignedTo"))).put("workItems", refs);
	}

	private JSONObject queryTree(String project) {
		JSONObject q1 = query("q1", "Active Bugs", project), q2 = query("q2", "Cid's Tasks", project);
		JSONObject team = new JSONObject().put("id", "f2").put("name", "Team").put("isFolder", true).put("hasChildren", true)
				.put("children", new JSONArray().put(q2));
		return new JSONObject().put("id", "f1").put("name", "Shared Queries").put("isFolder", true).put("hasChildren", true)
				.put("children", new JSONArray().put(q1).put(team));
	}

	private JSONObject query(String id, String name, String project) {
		return new JSONObject().put("id", id).put("name", name).put("isFolder", false).put("hasChildren", false).put("_links",
				new JSONObject().put("wiql", new JSONObject().put("href", url + "/" + ORG + "/" + project + "/_apis/wit/wiql/" + id)));
	}

	private static JSONObject clause(String field, String operator, String value) {
		return new JSONObject().put("field", new JSONObject().put("referenceName", field))
				.put("operator", new JSONObject().put("name", operator)).put("value", value);
	}

	private static JSONObject field(String name, String reference, String type) {
		return new JSONObject().put("name", name).put("referenceName", reference).put("type", type).put("description", name + " field");
	}

	private static JSONObject columnField(String name, String reference) {
		return new JSONObject().put("columnFieldReference", new JSONObject().put("name", name).put("referenceName", reference));
	}

	private static JSONObject columnRef(String name, String reference) {
		return new JSONObject().put("name", name).put("referenceName", reference);
	}

	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
