/*
 * End-to-end tests of views read through the JDBC driver from DriverTestBase. Saved queries and
 * team backlogs appear as tables, and their key columns can be filtered. Internal views take
 * columns from a fields list or from sample rows, and user-defined views come from an XML file
 * named in the connection settings. Expected rows are written as column values joined by "|".
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewsTest extends DriverTestBase {
	/**
	 * Opens its own connection with no extra settings and lists the column names of the result, so
	 * their order and case come straight from the driver's metadata.
	 */
	private static List<String> columns(String table) throws SQLException {
		try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
			ResultSetMetaData md = statement.executeQuery("SELECT * FROM " + table).getMetaData();
			List<String> names = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++)
				names.add(md.getColumnName(i));
			return names;
		}
	}

	@Test
	void readsSavedQueriesAsViews() throws SQLException {
		// one query in a folder, one two levels down, each with the query's columns
		assertEquals(List.of("ID", "Title", "State", "Url", "ProjectId"), columns("Query_Active_Bugs"));
		assertEquals(List.of("1|Login fails|Active", "3|Crash on save|Active"), rows("SELECT ID, Title, State FROM Query_Active_Bugs"));
		assertEquals(List.of("4|Plan release", "20005|Archive logs"), rows("SELECT ID, Title FROM Query_Cid_s_Tasks"));
		// a service address given with a trailing slash
		try (Connection connection = java.sql.DriverManager.getConnection("jdbc:azuredevops:Organization=myorg;URL=" + service.url() + "/")) {
			// Expected to give the same rows as the address without the slash.
			assertEquals(List.of("1|Login fails", "3|Crash on save"), rows(connection.createStatement(), "SELECT ID, Title FROM Query_Active_Bugs"));
		}
	}

	@Test
	void readsTeamBacklogsAsViews() throws SQLException {
		// the second team's backlog fails with an outdated iteration path; discovery goes on
		assertEquals(List.of("Id", "Title", "State", "ProjectId", "AreaPath", "TeamId"), columns("Backlog_Core_Stories"));
		assertEquals(List.of("1|Login fails", "4|Plan release"), rows("SELECT Id, Title FROM Backlog_Core_Stories"));
	}

	@Test
	void filtersViewsByTheirKeyColumns() throws SQLException {
		// a key filter follows the ids to the work items, and the filtered key keeps its value
		assertEquals(List.of("3|Crash on save"), rows("SELECT ID, Title FROM Query_Active_Bugs WHERE ID = 3"));
		// An id with no work item gives an empty result, not an error.
		assertEquals(List.of(), rows("SELECT ID, Title FROM Query_Active_Bugs WHERE ID = 999"));
		assertEquals(List.of("1|Login fails|prj-1", "3|Crash on save|prj-1"), rows("SELECT ID, Title, ProjectId FROM Query_Active_Bugs WHERE ProjectId = 'prj-1'"));
		assertEquals(List.of("1|Login fails|prj-1", "4|Plan release|prj-1"), rows("SELECT Id, Title, ProjectId FROM Backlog_Core_Stories WHERE ProjectId = 'prj-1'"));
		// IN with one id filters a backlog view just as equality does.
		assertEquals(List.of("4|Plan release"), rows("SELECT Id, Title FROM Backlog_Core_Stories WHERE Id IN (4)"));
		// QueryClauses is expected to give one row per clause of the saved query, filtered here by
		// query id and clause type.
		assertEquals(List.of("q1|System.WorkItemType", "q1|System.State"), rows("SELECT QueryId, Field FROM QueryClauses WHERE QueryId = 'q1' AND ClauseType = 'clauses'"));
	}

	@Test
	void discoversColumnsOfInternalViews() throws SQLException {
		// The WHERE clause rides along in the table argument, so the column listing runs on a
		// query filtered to item 1.
		List<String> workItems = columns("WorkItems WHERE Id = 1");
		// the fields list adds its fields, not those the view's script holds, and a name met twice is made unique
		assertEquals(List.of("Title", "Title2"), workItems.subList(workItems.indexOf("CreatedDate") + 1, workItems.size()));
		assertEquals(1, workItems.stream().filter("State"::equals).count());
		// Title2 holds the second field that is also named Title.
		assertEquals(List.of("2|Write docs|Custom Write docs"), rows("SELECT Id, Title, Title2 FROM WorkItems WHERE Id = 2"));
		// other internal views take their columns from a scan of sample rows
		assertTrue(columns("WorkItemsHistory").containsAll(List.of("Id", "Rev", "System.Title", "System.AssignedTo_displayName")));
		// Nested values show up as flattened columns such as System.AssignedTo_displayName, which
		// needs brackets because of its dots.
		assertEquals(List.of("4|Cid"), rows("SELECT Id, [System.AssignedTo_displayName] FROM WorkItemsHistory WHERE Id = 4"));
	}

	@Test
	void runsUserDefinedViews(@TempDir Path dir) throws Exception {
		// Each child of views names a view, and its query element holds the SQL run for it. The
		// outer query's filter and columns apply on top, so only the active item with Id above 1
		// is left.
		Path file = dir.resolve("views.xml");
		Files.writeString(file, "<views><ActiveBugs><query>SELECT Id, Title AS Name FROM WorkItems WHERE Id IN (1, 2, 3) AND State = 'Active'"
				+ "</query></ActiveBugs><Other><query>SELECT Name FROM Projects</query></Other></views>");
		try (Connection connection = connect("UserDefinedViews=" + file); Statement statement = connection.createStatement()) {
			assertEquals(List.of("Crash on save"), rows(statement, "SELECT Name FROM ActiveBugs WHERE Id > 1"));
			// SELECT * on the second view is expected to give five rows.
			assertEquals(5, rows(statement, "SELECT * FROM Other").size());
		}
		// A missing file does not fail the connection. The error comes when a view is first
		// needed, as an SQLException with this message.
		try (Connection connection = connect("UserDefinedViews=" + dir.resolve("missing.xml")); Statement statement = connection.createStatement()) {
			assertEquals("Unable to read from the file.", assertThrows(SQLException.class, () -> rows(statement, "SELECT * FROM ActiveBugs")).getMessage());
		}
	}
}
