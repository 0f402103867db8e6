/*
 * Exercises the driver's write path against the service whose address service.url() gives. It
 * covers INSERT, UPDATE and DELETE on Projects and per-row results when the service refuses some
 * rows. It also covers the request body that AzureDevOpsConnector builds, including values staged
 * in a temporary table and sent as a nested object.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

class WritePathTest extends DriverTestBase {
	@Test
	void insertsUpdatesAndDeletesRows() throws Exception {
		try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
			// A multi-row INSERT run as a query returns one row per created project, with the new
			// id first, and still sets the update count to 2.
			List<String> created = rows(statement, "INSERT INTO Projects (Name, Description) VALUES ('Foxtrot', 'F'), ('Golf', 'G')");
			assertEquals(2, statement.getUpdateCount());
			String id = created.get(1).split("\\|")[0];
			assertEquals(List.of(id), rows(statement, "SELECT Id FROM Projects WHERE Name = 'Golf'"));
			// The generated id is a string, so it is quoted in the WHERE clause.
			assertEquals(1, statement.executeUpdate("UPDATE Projects SET Description = 'Changed' WHERE Id = '" + id + "'"));
			assertEquals(List.of("Golf|Changed"), rows(statement, "SELECT Name, Description FROM Projects WHERE Id = '" + id + "'"));
			assertEquals(1, statement.executeUpdate("DELETE FROM Projects WHERE Id = '" + id + "'"));
			assertFalse(rows(statement, "SELECT Name FROM Projects").contains("Golf"));
			assertTrue(rows(statement, "SELECT Name FROM Projects").contains("Foxtrot"));
		}
	}

	@Test
	void reportsEachRowTheServiceRefuses() throws Exception {
		try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
			// Alpha already exists, so only India is created and the update count is 1.
			assertEquals(1, statement.executeUpdate("INSERT INTO Projects (Name) VALUES ('Alpha'), ('India')"));
			// Run as a query, each result row reads id|success|code|message. The refused row has
			// no id and carries the service's status and message, while the accepted row has no
			// code or message.
			List<String> results = rows(statement, "INSERT INTO Projects (Name) VALUES ('Alpha'), ('Juliet')");
			assertEquals("null|false|400|The project Alpha already exists.", results.get(0));
			assertTrue(results.get(1).endsWith("|true|null|null"));
			// an error status of the whole request is a refused row too
			assertEquals(List.of("null|false|404|The project nope does not exist."), rows(statement, "DELETE FROM Projects WHERE Id = 'nope'"));
		}
	}

	@Test
	void postsOnlyWritableValuesAndStagedChildRows() throws Exception {
		// Builds the connector directly with settings for the same organization and address, so
		// the body and URL it builds can be read back.
		Row settings = new Row();
		settings.set("Organization", "myorg");
		settings.set("URL", service.url());
		Schema schema = new Schema(settings);
		AzureDevOpsConnector connector = new AzureDevOpsConnector();
		QueryStatement insert = QueryStatement.parse("INSERT INTO Projects (Name, Url, Description) VALUES ('Kilo', 'http://x', ''), ('Lima', '', 'L')");
		connector.open(schema, new DataSource(schema), insert, "Projects");
		// The request covers all rows at once: the body wraps one object per row in a data array.
		connector.buildInsertOrUpdate(insert.getInsert().rows());
		// Url is read-only and empty values are left out
		assertEquals("{\"data\":[{\"name\":\"Kilo\"},{\"name\":\"Lima\",\"description\":\"L\"}]}", connector.connection.get("postdata"));
		assertEquals(service.url() + "/myorg/_apis/projects?api-version=6.0", connector.requestUrl);

		try (Connection connection = connect(""); Statement statement = connection.createStatement()) {
			// Dotted column names in #TempCaps become nested keys of one JSON object, so
			// processTemplate.templateTypeId is stored under processTemplate, then templateTypeId.
			statement.execute("INSERT INTO #TempCaps ([versioncontrol.sourceControlType], [processTemplate.templateTypeId]) VALUES ('Git', 'agile')");
			// The value '#TempCaps' names the staged table instead of being stored as text.
			assertEquals(1, statement.executeUpdate("INSERT INTO Projects (Name, Capabilities) VALUES ('Mike', '#TempCaps')"));
			assertEquals(List.of("{\"processTemplate\":{\"templateTypeId\":\"agile\"},\"versioncontrol\":{\"sourceControlType\":\"Git\"}}"),
					rows(statement, "SELECT Capabilities FROM Projects WHERE Name = 'Mike'"));
			// the staged rows are sent once
			assertTrue(rows(statement, "INSERT INTO Projects (Name, Capabilities) VALUES ('November', '#TempCaps')").get(0).contains("does not exist"));
		}
	}
}
