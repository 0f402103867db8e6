/*
 * Tests replication helpers. TrackedWrapper forwards cursor and value calls to the object an
 * AdapterSet holds and reports counts to a Task. DelegatingFlagWrapper forwards flag calls only
 * when the wrapped component supplies them. A status table built by ReplicationStatusTable in an
 * in-memory H2 database gives both stored and computed fields for a query's table. Rows is the
 * two-row cursor the wrapper tests share.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReplicationTest {
	/** Two rows of two values; isAtEnd once on the last row. */
	static class Rows implements Cursor, ValueSource {
		final Object[][] rows = { { 1, "a" }, { 2, "b" } };
		int pos = -1;

		public boolean advance() {
			// Moves to the next row and answers true while one remains. pos starts at -1, so the
			// first call lands on row 0, and a call past the last row leaves pos where it is.
			return pos + 1 < rows.length && ++pos >= 0;
		}

		public boolean isAtEnd() {
			return pos == rows.length - 1;
		}

		public Column[] getColumns() {
			return new Column[] { new Column("T", null, "Id", null, Types.INTEGER, 0), new Column("T", null, "Title", null, Types.VARCHAR, 0) };
		}

		/**
		 * Ignores the name and indexes by columnNumber, so callers must pass a matching number.
		 */
		public Object getValueByName(String name, int columnNumber) {
			return rows[pos][columnNumber];
		}

		public Object getValueByIndex(int index) {
			return rows[pos][index];
		}
	}

	/**
	 * The Task callback records only its count argument. silent is the Task's second argument, and
	 * with silent true the test expects no reports at all.
	 */
	static TrackedWrapper wrap(Object inner, boolean silent, List<Integer> reports) {
		return new TrackedWrapper(new Task((t, kind, n) -> reports.add(n), silent), new AdapterSet(inner), new Command());
	}

	@Test
	void trackedWrapperForwardsAndReportsAtEndAndPerValue() throws Exception {
		List<Integer> reports = new ArrayList<>();
		TrackedWrapper w = wrap(new Rows(), false, reports);
		assertEquals("Title", w.getColumns()[1].getName());
		// Reports stay at zero through the first row. By the time isAtEnd is true on the second
		// row there are two, and the advance that fails past the end adds a third.
		assertTrue(w.advance());
		assertFalse(w.isAtEnd());
		assertEquals(0, reports.size());
		assertEquals("a", w.getValueByName("Title", 1));
		assertTrue(w.advance());
		assertTrue(w.isAtEnd());
		assertEquals(2, reports.size());
		assertEquals(2, w.getValueByIndex(0));
		assertFalse(w.advance());
		assertEquals(3, reports.size());

		List<Integer> quiet = new ArrayList<>();
		TrackedWrapper s = wrap(new Rows(), true, quiet);
		while (s.advance())
			s.getValueByIndex(1);
		assertTrue(s.isAtEnd());
		assertTrue(quiet.isEmpty());

		// An inner object that is not a cursor gives empty or false answers to every call and adds
		// no reports, so the count stays at three.
		TrackedWrapper e = wrap("not a cursor", false, reports);
		assertFalse(e.advance() || e.isAtEnd());
		assertEquals(0, e.getColumns().length);
		assertNull(e.getValueByName("Id", 0));
		assertNull(e.getValueByIndex(0));
		assertEquals(3, reports.size());
	}

	/**
	 * Implements both interfaces so the wrapper finds a FlagSource. The anonymous Component below
	 * lacks it and gets false from both calls.
	 */
	static class Flags implements Component, FlagSource {
		public boolean evaluateFlag() {
			return true;
		}

		public boolean getFlag() {
			return true;
		}
	}

	@Test
	void delegatingFlagWrapperForwardsOnlyToFlagSource() throws Exception {
		DelegatingFlagWrapper f = new DelegatingFlagWrapper(new WrapperContext(), new Flags(), new WrapperOptions());
		assertTrue(f.evaluateFlag() && f.getFlag());
		DelegatingFlagWrapper n = new DelegatingFlagWrapper(new WrapperContext(), new Component() {}, new WrapperOptions());
		assertFalse(n.evaluateFlag() || n.getFlag());
	}

	@Test
	void statusTableStoresAndComputesFields() throws Exception {
		// A named in-memory H2 database lasts only while a connection to it is open, so the table
		// goes away with this try block.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:status")) {
			DbConnection db = new DbConnection(c);
			// The table is tied to the replication from src to dst and to PUBLIC.REPL_STATUS.
			// createTable must give the five columns that the INSERT below fills by position.
			StatusTable t = new ReplicationStatusTable().create(new Replication("src", "dst"), db,
					new TableInfo("PUBLIC", "REPL_STATUS"), new SchemaInfo());
			t.createTable();
			Timestamp mod = Timestamp.valueOf("2024-05-01 10:00:00");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO PUBLIC.REPL_STATUS VALUES (?, ?, ?, ?, ?)")) {
				ps.setString(1, "Tasks");
				ps.setTimestamp(2, mod);
				ps.setTimestamp(3, mod);
				ps.setString(4, "S");
				ps.setString(5, "Done. Records affected: 42");
				ps.executeUpdate();
				// The second row reuses the bound parameters and changes only the name and a null
				// Info.
				ps.setString(1, "Bugs");
				ps.setString(5, null);
				ps.executeUpdate();
			}
			// queryRow picks the stored row named after the query's table, so Tasks finds the
			// first row and Epics, never inserted, gives null.
			Query q = QueryStatement.parse("SELECT Id, Title FROM Tasks WHERE State = 'Active'").getQuery();
			StatusRow row = t.queryRow(q, null, null);
			assertEquals(mod, t.getFieldValue("LastModTime", row));
			assertEquals("S", t.getFieldValue("Status", row));
			assertEquals("Done. Records affected: 42", t.getFieldValue("Info", row));
			// AffectedRows comes from the count after "Records affected:" in Info. _id joins
			// source, destination and table name with colons: src:dst:Tasks.
			assertEquals(42, t.getFieldValue("AffectedRows", row));
			assertEquals("Tasks", t.getFieldValue("ReplicateId", row));
			assertEquals("src", t.getFieldValue("Source", row));
			assertEquals("dst", t.getFieldValue("Destination", row));
			assertEquals("src:dst:Tasks", t.getFieldValue("_id", row));
			// The Query field renders the select with quoted identifiers and without the WHERE
			// condition. The condition check afterwards shows the parsed query still holds it.
			String text = (String) t.getFieldValue("Query", row);
			assertTrue(text.contains("\"Title\"") && text.contains("\"Tasks\"") && !text.contains("Active"), text);
			assertNotNull(q.getCondition());
			assertThrows(Exception.class, () -> t.getFieldValue("Nope", row));

			// A null Info gives 0 affected rows, not null.
			assertEquals(0, t.getFieldValue("AffectedRows", t.queryRow(QueryStatement.parse("SELECT Id FROM Bugs").getQuery(), null, null)));
			assertNull(t.queryRow(QueryStatement.parse("SELECT Id FROM Epics").getQuery(), null, null));
			assertTrue(t.matchesStatusTable());
			// Column names match regardless of case (tablename, LASTMODTIME), and dropping the
			// fifth column makes the match fail.
			Column[] cols = { new Column("S", null, "tablename", null, Types.VARCHAR, 0), new Column("S", null, "LASTMODTIME", null, Types.TIMESTAMP, 0),
					new Column("S", null, "LastRunTime", null, Types.TIMESTAMP, 0), new Column("S", null, "Status", null, Types.VARCHAR, 0),
					new Column("S", null, "Info", null, Types.VARCHAR, 0) };
			assertTrue(t.matchesColumns(cols));
			assertFalse(t.matchesColumns(java.util.Arrays.copyOf(cols, 4)));
		}
	}
}
