/*
 * Exercises the column helpers of BaseColumnProvider through a minimal subclass. The tests cover
 * reference columns parsed from the CustomizedSysTableOrViewColumns setting, typed column
 * factories that follow the naming settings, and filter values, IN lists and OR chains taken from
 * parsed WHERE clauses. They also cover SQL type mapping, metadata error handling and flag
 * forwarding by ProxyMetadata. Each test shares one Provider and one ParameterCollection holding
 * @proj, so parameter references can resolve. Several tests set the provider's fields directly
 * before calling the method under test, which skips its normal setup.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReferenceColumnsTest {
	/**
	 * Concrete subclass that exists only to reach the inherited helpers. Its table name,
	 * WorkItems, is the table the reference columns report, and extract is never called here.
	 */
	static class Provider extends BaseColumnProvider {
		Provider() {
			super("WorkItems");
		}

		@Override
		public List<Row> extract(DriverConnection connection, QueryStatement filter, ParameterCollection parameters) {
			return null;
		}
	}

	/**
	 * Opens a real driver connection through DriverManager with the organization fixed and the
	 * given settings appended. It unwraps the connection to the driver's own class so getContext
	 * can be reached.
	 */
	static DriverConnection connect(String settings) throws Exception {
		return DriverManager.getConnection("jdbc:azuredevops:Organization=org;" + settings).unwrap(DriverConnection.class);
	}

	final Provider p = new Provider();
	final ParameterCollection params = new ParameterCollection();

	/**
	 * JUnit builds a new instance for each test, so each test starts with a fresh provider and
	 * exactly this one parameter.
	 */
	ReferenceColumnsTest() {
		params.add(new Parameter("@proj", "Fabrikam"));
	}

	@Test
	void readsPlacesAndFillsReferenceColumns() throws Exception {
		// Spaces around names and values in the setting are expected to be trimmed: " Area = web "
		// must yield column Area with value web.
		DriverConnection c = connect("CustomizedSysTableOrViewColumns= Area = web ,Team=blue");
		p.referenceEntries = p.parseReferenceEntries(c.getContext().getSettings());
		// With offset 1 and a three-slot array, the two reference columns go into slots 1 and 2,
		// after the Id column in slot 0. initializeColumns is expected to fill the two null slots.
		p.columnOffset = 1;
		p.columns = new Column[] { p.createIntColumn(0, "Id"), null, null };
		p.initializeColumns();
		assertEquals("Area", p.getColumns(c)[1].getName());
		assertEquals("WorkItems", p.getColumns(c)[2].getTableName());
		// The name index is keyed in lower case, so "team" finds slot 2.
		assertEquals(2, p.columnIndexByName.get("team"));
		Vector<Object> row = new Vector<>(Arrays.asList(7, null, null));
		// With a null converter the raw setting values are copied into the reference slots and Id
		// stays 7. A converter receives each value, and its result replaces that value.
		p.fillReferenceValues(row, null);
		assertEquals(Arrays.asList(7, "web", "blue"), row);
		p.fillReferenceValues(row, (v, info) -> v.toString().toUpperCase());
		assertEquals(Arrays.asList(7, "WEB", "BLUE"), row);

		// One entry without "=" makes the whole setting invalid. A row with no setting at all
		// gives an empty array, not null.
		Row bad = new Row();
		bad.set("CustomizedSysTableOrViewColumns", "Area=web,Team");
		ProviderException e = assertThrows(ProviderException.class, () -> p.parseReferenceEntries(bad));
		assertEquals("CustomizedSysTableOrViewColumns value is invalid.", e.getMessage());
		assertEquals(0, p.parseReferenceEntries(new Row()).length);
	}

	@Test
	void buildsTypedColumnsWithNamesAsSettingsSay() {
		// With encodeNames set, a space in a column name becomes %20. Only pseudo columns carry
		// the IsPseudoColumn property, as the string "true".
		ProviderSettings settings = new ProviderSettings();
		settings.encodeNames = true;
		p.setSettings(settings);
		assertEquals("Area%20Path", p.createStringColumn(0, "Area Path", 50).getName());
		assertEquals("true", p.createPseudoColumn(0, "X", 10).getProperty("IsPseudoColumn"));
		assertNull(p.createBooleanColumn(0, "B").getProperty("IsPseudoColumn"));
		// Each factory fixes its JDBC type; the three-argument boolean factory also gives BOOLEAN.
		assertArrayEquals(new int[] { Types.INTEGER, Types.SMALLINT, Types.BIGINT, Types.BOOLEAN, Types.TIMESTAMP },
				new int[] { p.createIntColumn(0, "a").getSqlType(), p.createSmallIntColumn(0, "a").getSqlType(),
						p.createBigIntColumn(0, "a").getSqlType(), p.createBooleanColumn(0, "a", true).getSqlType(),
						p.createTimestampColumn(0, "a").getSqlType() });
		// With both normalizeNames and encodeNames set, SchemaColumn turns the space into an
		// underscore rather than %20.
		settings.normalizeNames = true;
		SchemaColumn ref = new SchemaColumn("Area Path", "web");
		ref.setSettings(settings);
		assertEquals("Area_Path", ref.createColumn(3, "Work Items").getName());
	}

	/**
	 * Returns the primary and secondary values that resolveFilter picks for column Name. The
	 * select list aliases Name as N, so the alias can stand for Name in the WHERE clause.
	 */
	String[] filter(String where) throws Exception {
		BaseColumnProvider.ColumnBuilderContext c = p.resolveFilter(
				QueryStatement.parse("SELECT Name AS N FROM T WHERE " + where), "Name", params);
		return new String[] { c.primary, c.secondary };
	}

	@Test
	void resolvesFilterValues() throws Exception {
		// Equality gives the value in both slots, even next to another AND term. LIKE keeps the
		// pattern as primary and gives a secondary only when no wildcard is unescaped, unescaping
		// it, so 'a\_b' gives a_b. The alias N counts as Name, @proj resolves from params, and any
		// OR empties both slots.
		assertArrayEquals(new String[] { "abc", "abc" }, filter("X = 1 AND Name = 'abc'"));
		assertArrayEquals(new String[] { "ab%", null }, filter("Name LIKE 'ab%'"));
		assertArrayEquals(new String[] { "a\\_b", "a_b" }, filter("Name LIKE 'a\\_b'"));
		assertArrayEquals(new String[] { "v", "v" }, filter("N = 'v'"));
		assertArrayEquals(new String[] { "Fabrikam", "Fabrikam" }, filter("Name = @proj"));
		assertArrayEquals(new String[] { null, null }, filter("Name = 'a' OR X = 1"));
		// An unknown parameter fails as a ProviderException with code 400.
		ProviderException e = assertThrows(ProviderException.class, () -> filter("Name = @nope"));
		assertEquals("400", e.getCode());
	}

	/**
	 * Runs resolveOrInValues, which also accepts OR chains, when or is true, and resolveInValues
	 * otherwise.
	 */
	String[] values(String where, boolean or) throws Exception {
		QueryStatement s = QueryStatement.parse("SELECT * FROM T WHERE " + where);
		return or ? p.resolveOrInValues(s, "Name", params) : p.resolveInValues(s, "Name", params);
	}

	@Test
	void resolvesInListsAndOrChains() throws Exception {
		// IN members keep their order, a parameter resolves in place and NULL becomes a null
		// entry. With no IN on Name the result is null.
		assertArrayEquals(new String[] { "a", "Fabrikam", null }, values("X = 2 AND Name IN ('a', @proj, NULL)", false));
		assertNull(values("X = 2", false));
		// The expected order differs from the query: the resolved parameter value comes before a,
		// b and c.
		assertEquals(List.of("Fabrikam", "a", "b", "c"),
				Arrays.asList(values("Name = 'a' OR Name IN ('b', 'c') OR Name = @proj", true)));
		// A single IN joined by AND also counts. OR mixed with AND, or an OR term on another
		// column, gives null, and an unknown parameter throws ConnectorException.
		assertArrayEquals(new String[] { "b", "c" }, values("X = 1 AND Name IN ('b', 'c')", true));
		assertNull(values("Name = 'a' OR Name = 'b' AND X = 1", true));
		assertNull(values("Name = 'a' OR X = 1", true));
		assertThrows(ConnectorException.class, () -> values("Name = 'a' OR Name = @nope", true));

		// An empty array fills its position with null instead of emptying the product, so inputs
		// of sizes 2, 0 and 1 give two rows with null in the middle.
		List<String[]> product = p.cartesianProduct(new String[] { "a", "b" }, new String[0], new String[] { "x" });
		assertArrayEquals(new String[][] { { "a", null, "x" }, { "b", null, "x" } }, product.toArray(new String[0][]));
	}

	@Test
	void mapsSqlTypes() {
		// BOOLEAN narrows to BIT and FLOAT to REAL, BINARY and BLOB both fold to VARBINARY, CLOB
		// becomes VARCHAR, and NUMERIC passes through.
		assertEquals(Types.BIT, p.mapSqlType(Types.BOOLEAN));
		assertEquals(Types.REAL, p.mapSqlType(Types.FLOAT));
		assertEquals(Types.VARBINARY, p.mapSqlType(Types.BINARY));
		assertEquals(Types.VARBINARY, p.mapSqlType(Types.BLOB));
		assertEquals(Types.NUMERIC, p.mapSqlType(Types.NUMERIC));
		assertEquals(Types.VARCHAR, p.mapSqlType(Types.CLOB));
	}

	@Test
	void reportsOrLogsMetadataErrors(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("log.txt");
		// Without ReportMetadataExceptions, a ReportableException is still reported (true). Other
		// exceptions are swallowed (false) and written to the log file with their class name and
		// message. With the setting true, they are reported too.
		DriverConnection quiet = connect("Logfile=" + log);
		assertTrue(p.handleException(quiet, new ReportableException("X", "shown")));
		assertFalse(p.handleException(quiet, new IllegalStateException("boom")));
		assertTrue(Files.readString(log).contains("IllegalStateException: boom"));
		assertTrue(p.handleException(connect("ReportMetadataExceptions=true"), new IllegalStateException("boom")));
	}

	@Test
	void proxyKeepsNameAndForwardsFlags() {
		// The flags change after both construction and copy. The original and the copy must both
		// show the new values and hold the same flags object, so they forward each call instead of
		// storing booleans.
		boolean[] f = { true, false, true, false, true };
		ColumnFlags flags = new ColumnFlags() {
			public boolean isKey() { return f[0]; }
			public boolean isReadOnly() { return f[1]; }
			public boolean isRequired() { return f[2]; }
			public boolean isGenerated() { return f[3]; }
			public boolean isHidden() { return f[4]; }
		};
		ProxyMetadata m = new ProxyMetadata("Alias", flags);
		ColumnMetadata copy = m.copy();
		f[1] = f[3] = true;
		f[0] = f[2] = f[4] = false;
		for (ColumnMetadata x : new ColumnMetadata[] { m, copy }) {
			assertEquals("Alias", x.getName());
			assertSame(flags, x.getFlags());
			assertArrayEquals(f, new boolean[] { x.isKey(), x.isReadOnly(), x.isRequired(), x.isGenerated(), x.isHidden() });
		}
	}
}
