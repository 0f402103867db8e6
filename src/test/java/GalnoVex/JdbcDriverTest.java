/*
 * Runs SQL end to end through DriverManager against the service started by DriverTestBase. It
 * checks column types and labels, case-insensitive lookup, paging, filters the driver applies
 * itself, NULL reporting and errors for unknown tables or unreachable addresses. It also parses
 * UPDATE, INSERT and GETDELETED statements directly with QueryStatement.parse and walks the
 * resulting values and condition trees.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

class JdbcDriverTest extends DriverTestBase {
	@Test
	void queriesWorkItemsThroughDriverManager() throws Exception {
		try (Connection connection = connect(""); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT Id, State AS S FROM WorkItems WHERE Id IN (1, 2)")) {
			assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
			assertEquals("S", rs.getMetaData().getColumnLabel(2));
			assertTrue(rs.next());
			// Lookup by name ignores case: "id" finds Id and "s" finds the alias S.
			assertEquals(1, rs.getInt("id"));
			assertEquals("Active", rs.getString("s"));
			assertTrue(rs.next());
			assertEquals("Closed", rs.getString(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void readsEveryPageAndAppliesWhatTheServiceDoesNotTake() throws Exception {
		// The five projects must all arrive, whatever page size the service uses.
		assertEquals(5, rows("SELECT * FROM Projects").size());
		// LIKE, <> and OR are not sent to the service: the rows are filtered and sorted here
		assertEquals(List.of("Delta", "Charlie", "Bravo"),
				rows("SELECT Name FROM Projects WHERE Name LIKE '%a%' AND Name <> 'Alpha' ORDER BY Name DESC"));
		assertEquals(List.of("Alpha", "Echo"), rows("SELECT Name FROM Projects WHERE (Name = 'Echo' OR Name = 'Alpha') ORDER BY Name"));
		// a missing value reads as SQL NULL
		try (Connection connection = connect(""); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT LastUpdateTime FROM Projects")) {
			assertTrue(rs.next());
			// getString gives null, and wasNull then reports the missing value.
			assertEquals(null, rs.getString(1));
			assertTrue(rs.wasNull());
		}
	}

	@Test
	void refusesUnknownTablesAndUnreachableServices() {
		// The error message must name the unknown table.
		SQLException unknown = assertThrows(SQLException.class, () -> rows("SELECT * FROM Nope"));
		assertTrue(unknown.getMessage().contains("Nope"));
		long start = System.currentTimeMillis();
		assertThrows(SQLException.class, () -> {
			// Port 1 on the loopback address is not expected to accept connections, so the query
			// must fail.
			try (Connection c = DriverManager.getConnection("jdbc:azuredevops:Organization=myorg;URL=http://127.0.0.1:1");
					Statement s = c.createStatement()) {
				s.executeQuery("SELECT * FROM Projects");
			}
		});
		// The failure must come within 30 seconds rather than hang on the connection.
		assertTrue(System.currentTimeMillis() - start < 30000);
	}

	@Test
	void parsesTheStatementsItTakes() {
		// The doubled quote inside the literal stands for one quote, giving it's.
		QueryStatement update = QueryStatement.parse("UPDATE Projects SET Description = 'it''s' WHERE Id = 'p1' AND Name LIKE 'A%'");
		assertEquals(CommandType.UPDATE, update.getCommandType());
		RowIterator row = update.getUpdate().rows();
		assertTrue(row.next());
		// The update's row holds the SET value and the Id equality from WHERE. The LIKE condition
		// on Name is not among its columns, hence -1.
		assertEquals("it's", row.getValue(row.indexOf("Description")));
		assertEquals("p1", row.getValue(row.indexOf("Id")));
		assertEquals(-1, row.indexOf("Name"));
		// Bracketed names, a #-prefixed table and an @ parameter must all parse. The second row's
		// NULL reads back as null.
		QueryStatement insert = QueryStatement.parse("INSERT INTO #TempX ([a.b], c) VALUES ('x', 1), (NULL, @p)");
		RowIterator values = insert.getInsert().rows();
		values.next();
		values.next();
		assertEquals(null, values.getValue(0));
		Condition where = QueryStatement.parse("GETDELETED FROM T WHERE a = 1 OR (b IN (1, 2) AND c >= 3)").getWhereClause();
		assertEquals(LogicalOperator.Or, ((LogicalExpression) where).getOperator());
		// The tree puts OR at the top. Its right side is the parenthesized AND, whose left side is
		// the IN comparison.
		assertEquals(Operator.IN, ((ComparisonExpression) ((LogicalExpression) ((LogicalExpression) where).getRight()).getLeft()).getOperator());
		// The failing text is passed as the assertion message so a failure shows which statement
		// parsed.
		for (String bad : new String[] { "SELECT FROM T", "SELECT * FROM T WHERE a ~ 1", "SELECT * FROM T extra", "MERGE T" })
			assertThrows(ProviderException.class, () -> QueryStatement.parse(bad), bad);
	}
}
