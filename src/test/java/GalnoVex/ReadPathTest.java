/*
 * Drives ODataQueryBuilder directly and the driver through SQL to check how request paths are
 * built. Table metadata comes from scripts or is built by hand. Filters are added with addFilter,
 * which returns whether the condition goes into the request, and execute builds the path or
 * reports missing and refused values. The SQL tests then check how work items, queries and git
 * commits are shaped into rows and how project and repository ids are resolved when none are
 * configured.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReadPathTest extends DriverTestBase {
	private static ODataQueryBuilder builder(String script) {
		ODataQueryBuilder builder = new ODataQueryBuilder();
		// Loads the table's definition from the script of that name under GalnoVex/tables/.
		builder.setTableMetadata(new ScriptStore("GalnoVex/tables/", null).load(script));
		return builder;
	}

	private static FilterOperand column(ODataQueryBuilder builder, String name) {
		// Operands come in three shapes here: a column with its name, a single value in the second
		// argument, or a list of values in the third.
		return new FilterOperand(builder.columns.getColumn(name), name, null);
	}

	@Test
	void buildsPathsFromTemplatesFiltersAndVersion() {
		ODataQueryBuilder items = builder("WorkItems_internal.rsd");
		assertTrue(items.addFilter(Operator.IN, column(items, "Id"), new FilterOperand(null, null, new String[] { "1", "2", "3" }), false));
		// The IN list becomes one ids parameter with its values joined by commas.
		assertEquals("1,2,3", items.getParameters().get("ids").getValue());
		String path = items.execute();
		// the template's own "?" is kept; the second one, before the appended parameters, becomes "&"
		assertTrue(path.startsWith("_apis/wit/workitems?ids=1%2C2%2C3&"), path);
		assertEquals(1, path.chars().filter(c -> c == '?').count());
		assertTrue(path.contains("api-version=6.0") && path.contains("$expand=relations"), path);
		ServiceException noIds = assertThrows(ServiceException.class, builder("WorkItems_internal.rsd")::execute);
		// With no Id filter, execute fails with code 400 instead of building a path.
		assertEquals("400", noIds.getCode());
		assertTrue(noIds.getMessage().contains("Column Id is required"));
	}

	@Test
	void raisesFilterAndRequiredColumnErrorsWhenBuilt() {
		TableDefinition builds = new TableDefinition("BuildWorkItems");
		// The other:get property is the path template; ProjectId is tied to the projectId
		// parameter, and no column supplies buildId.
		builds.setProperty("other:get", "{projectId}/_apis/build/builds/{buildId}/workitems");
		builds.addColumn(new ColumnDefinition(false, "ProjectId", "string", "projectId", true, "projectId", ""));
		ColumnDefinition result = new ColumnDefinition(false, "Result", "string", "result", true, "resultFilter", "");
		result.setProperty("values", "succeeded,failed");
		builds.addColumn(result);
		ODataQueryBuilder builder = new ODataQueryBuilder();
		builder.setTableMetadata(builds);
		assertTrue(assertThrows(ServiceException.class, builder::execute).getMessage().contains("Column BuildId is required"));
		// a value outside the column's list is taken, then refused when the path is built
		assertTrue(builder.addFilter(Operator.EQUAL, new FilterOperand(result, "Result", null), new FilterOperand(null, "skipped", null), false));
		assertTrue(assertThrows(ServiceException.class, builder::execute).getMessage().contains("The values allowed for Result are succeeded,failed"));
		// an UPDATE or DELETE refuses it at once
		ODataQueryBuilder update = new ODataQueryBuilder();
		update.setTableMetadata(builds);
		update.setStatementType(Operation.UPDATE);
		assertThrows(ServiceException.class, () -> update.addFilter(Operator.EQUAL, new FilterOperand(result, "Result", null), new FilterOperand(null, "skipped", null), false));
		// a CreatedDate the changesets request can't take stays with the driver
		update.setTableName("TfvcChangesets");
		// false means the driver must apply the CreatedDate condition to the rows itself.
		assertFalse(update.addFilter(Operator.EQUAL, new FilterOperand(new ColumnDefinition(false, "CreatedDate", "datetime", "createdDate", true, "", ""), "CreatedDate", null), new FilterOperand(null, "2024-01-01", null), false));
		// a URL error of a SELECT is kept for the log, and the path is null
		builder = new ODataQueryBuilder();
		builder.setTableMetadata(builds);
		// Putting the parameter in directly supplies buildId without a column.
		builder.getParameters().put("buildId", new QueryParameter("buildId", "7", Operator.EQUAL, null));
		assertNull(builder.execute());
		assertTrue(builder.getErrorMessage().contains("Column projectId is required"));
	}

	@Test
	void resolvesApiVersionsPerTable() {
		ODataQueryBuilder builder = new ODataQueryBuilder();
		// Each case gives the table, the configured version or null, and the version expected. For
		// example, Dashboards gives 6.0-preview.3 when configured as 6.0 and 6.0-preview.2 with
		// nothing configured, while Projects keeps 7.0 as given.
		String[][] cases = { { "AuditLogEntries", null, "6.0-preview.1" }, { "Backlog_Core_Stories", null, "6.0-preview.1" },
				{ "Users", "7.1", "7.1-preview.2" }, { "Teams", null, "6.0-preview.3" }, { "Dashboards", "6.0", "6.0-preview.3" },
				{ "Dashboards", null, "6.0-preview.2" }, { "VariableGroups", null, "6.0-preview.1" }, { "Projects", "7.0", "7.0" } };
		for (String[] c : cases) {
			builder.setTableName(c[0]);
			builder.setApiVersion(c[1]);
			// The table name is the assertion message, so a failure shows which case it was.
			assertEquals(c[2], builder.resolveApiVersion(), c[0]);
		}
		builder.setTableName("Backlog_Core_Stories");
		builder.getParameters().put("ids", new QueryParameter("ids", "1", Operator.EQUAL, null));
		// The builder still carries version 7.0 from the Projects case. With an ids parameter,
		// Backlog_Core_Stories resolves to 7.0 rather than 6.0-preview.1.
		assertEquals("7.0", builder.resolveApiVersion());
	}

	@Test
	void readsWorkItemTablesShapedPerTable() throws SQLException {
		// Each relation of work item 1 becomes its own row, in order.
		List<String> relations = rows("SELECT Id, RelationType, RelationName FROM WorkItemRelations WHERE Id = 1");
		assertEquals(List.of("1|System.LinkTypes.Related|Related", "1|System.LinkTypes.Hierarchy-Forward|Child"), relations);
		// Nested field values are named by their path, each step in brackets.
		assertTrue(rows("SELECT FieldName, FieldValue FROM WorkItemsFields WHERE Id = 2").contains("[System.AssignedTo][displayName]|Bob"));
		// ids are gathered by POSTed WIQL ranges of 20000 ids, up to the highest id past an empty range
		assertEquals(List.of("1", "2", "3", "4", "5", "20005", "60001"), rows("SELECT Id FROM WorkItemIds"));
		assertEquals(List.of("q2|Cid's Tasks"), rows("SELECT Id, Name FROM Queries WHERE Depth = 2"));
	}

	@Test
	void resolvesProjectAndRepositoryOfGitTables() throws SQLException {
		// neither id is configured: the first project and its first repository are used; pages of 2
		assertEquals(List.of("c1|1, 2|prj-1|repo-1", "c2|3|prj-1|repo-1", "c3||prj-1|repo-1"),
				rows("SELECT CommitId, LinkedWorkItems, ProjectId, RepositoryId FROM Commits"));
		// One row per linked work item: items 1 and 2 come from c1 and item 3 from c2, while c3
		// adds none.
		assertEquals(List.of("1|c1", "2|c1", "3|c2"), rows("SELECT Id, CommitId FROM CommitWorkItems"));
		// each project's repository is resolved for it; a RepositoryId condition names the repository
		try (java.sql.Connection c = connect("")) {
			// The first query uses the same connection, so the prj-2 query below shows the
			// repository is resolved per project rather than kept from prj-1.
			rows(c.createStatement(), "SELECT CommitId FROM Commits WHERE ProjectId = 'prj-1'");
			assertEquals(List.of("c1|repo-2"), rows(c.createStatement(), "SELECT CommitId, RepositoryId FROM Commits WHERE ProjectId = 'prj-2' AND CommitId = 'c1'"));
		}
		assertEquals(List.of("c1|repo-1", "c2|repo-1"),
				rows("SELECT CommitId, RepositoryId FROM Commits WHERE RepositoryId = 'repo-1' AND (CommitId = 'c1' OR CommitId = 'c2')"));
		SQLException error = assertThrows(SQLException.class, () -> {
			try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:azuredevops:Organization=other;URL=" + service.url())) {
				rows(c.createStatement(), "SELECT * FROM Commits");
			}
		});
		// An organization with no projects ends with this exact message.
		assertEquals("No Project configured for the organization : other", error.getMessage());
	}
}
