/*
 * Calls the SQL function classes directly through evaluate with an EvaluationContext, checking
 * null handling, type conversion and edge positions for each. The last test wraps JsonMinFunction
 * in a CachedExpression to show that an argument expression runs once per ExecutionContext and
 * runs again for a new one.
 */
package GalnoVex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

class FunctionsTest {
	/**
	 * With no type info, results come back in each function's own type. The DECIMAL context in the
	 * IsNull test shows the converting case.
	 */
	final EvaluationContext ctx = new EvaluationContext(null, null);

	Object[] args(Object... a) {
		return a;
	}

	@Test
	void indexOfFindsEarliestOfOneOrTwoStrings() throws Exception {
		IndexOfFunction f = new IndexOfFunction();
		assertEquals("hello world".indexOf("o"), f.evaluate(ctx, args("hello world", "o")));
		// With two search strings the earliest hit wins: "w" is at 6 and "l" at 2, so 2.
		assertEquals("hello world".indexOf("l"), f.evaluate(ctx, args("hello world", "w", "l")));
		assertEquals(-1, f.evaluate(ctx, args("hello", "z")));
		assertNull(f.evaluate(ctx, args(null, "z")));
		// A single argument is too few and raises DataException.
		assertThrows(DataException.class, () -> f.evaluate(ctx, args("a")));
	}

	@Test
	void isNullTreatsEmptyAsNullAndConvertsToTarget() throws Exception {
		IsNullFunction f = new IsNullFunction();
		assertEquals("x", f.evaluate(ctx, args(null, "x")));
		assertEquals("x", f.evaluate(ctx, args("", "x")));
		assertEquals("a", f.evaluate(ctx, args("a", "x")));
		EvaluationContext dec = new EvaluationContext(new TypeInfo(Types.DECIMAL, 2), null);
		// The context asks for DECIMAL with scale 2, so the replacement text "3.14159" comes back
		// as BigDecimal 3.14.
		assertEquals(new BigDecimal("3.14"), f.evaluate(dec, args("", "3.14159")));
	}

	@Test
	void jsonMinOverNumbersAndPaths() throws Exception {
		JsonMinFunction f = new JsonMinFunction();
		assertEquals(-1.5, f.evaluate(ctx, args("3", "-1.5")));
		assertNull(f.evaluate(ctx, args("", "")));
		// A non-numeric plain argument is an error, unlike the non-numeric JSON values in the path
		// cases below.
		assertThrows(DataException.class, () -> f.evaluate(ctx, args("abc", "1")));
		String doc = "{\"a\":{\"b\":4.5},\"items\":[{\"price\":5},{\"name\":\"n\"},{\"price\":\"cheap\"},{\"price\":2.5}]}";
		assertEquals(4.5, f.evaluate(ctx, args(new JsonNavigator(doc), "$.a.b")));
		// items[x] walks every array element. The prices are 5, none, "cheap" and 2.5; the text
		// and the missing one do not win, and the minimum is 2.5.
		assertEquals(2.5, f.evaluate(ctx, args(new JsonNavigator(doc), "items[x].price")));
		// A path that reaches only the text "n" gives 0.0, while a path that reaches nothing gives
		// null.
		assertEquals(0.0, f.evaluate(ctx, args(new JsonNavigator(doc), "items[x].name")));
		assertNull(f.evaluate(ctx, args(new JsonNavigator(doc), "none[x].price")));
	}

	@Test
	void modKeepsOperandTypeAndDividendSign() throws Exception {
		ModFunction f = new ModFunction();
		assertEquals(1, f.evaluate(ctx, args(7, 3)));
		// The sign follows the dividend, as with Java's %: -7 mod 3 is -1.
		assertEquals(-1, f.evaluate(ctx, args(-7, 3)));
		assertEquals(10_000_000_000L % 3, f.evaluate(ctx, args(10_000_000_000L, 3)));
		assertEquals(1.5, f.evaluate(ctx, args(7.5, 2)));
		// The result is Integer 7, which shows 65539 is not narrowed to a short: as a short it
		// would be 3 and give 1.
		assertEquals(7, f.evaluate(ctx, args((short) 7, 65539)));
		assertNull(f.evaluate(ctx, args(null, 2)));
	}

	@Test
	void monthOfTextAndDate() throws Exception {
		MonthFunction f = new MonthFunction();
		assertEquals(3, f.evaluate(ctx, args("2024-03-15")));
		assertEquals(12, f.evaluate(ctx, args("2024-12-01 10:00:00")));
		assertEquals(7, f.evaluate(ctx, args(java.sql.Date.valueOf("2021-07-04"))));
	}

	@Test
	void splitCountsFromEitherEnd() throws Exception {
		SplitFunction f = new SplitFunction();
		assertEquals("b", f.evaluate(ctx, args("a,b,c", ",", 2)));
		// Negative positions count from the end: -1 is the last part and -3 the first. 0, 4 and -4
		// fall outside three parts and give null.
		assertEquals("c", f.evaluate(ctx, args("a,b,c", ",", -1)));
		assertEquals("a", f.evaluate(ctx, args("a,b,c", ",", -3)));
		assertNull(f.evaluate(ctx, args("a,b,c", ",", 0)));
		assertNull(f.evaluate(ctx, args("a,b,c", ",", 4)));
		assertNull(f.evaluate(ctx, args("a,b,c", ",", -4)));
	}

	@Test
	void strToDateAndDateAndNullSafeString() throws Exception {
		Object d = new StrToDateFunction().evaluate(ctx, args("20081020", "yyyyMMdd"));
		assertEquals("2008-10-20 00:00:00", ((DateTimeValue) d).formatDateTime());
		// An impossible date yields null here, whereas DateTimeValue.parseWithFormat throws.
		assertNull(new StrToDateFunction().evaluate(ctx, args("20081320", "yyyyMMdd")));
		assertEquals("2006-01-11", new DateFunction().evaluate(new String[]{"2006", "01", "11"}));
		DataException e = assertThrows(DataException.class, () -> new DateFunction().evaluate(new String[]{"2006", "x", "11"}));
		// The message starts with the name of the part that failed, here the month.
		assertTrue(e.getMessage().startsWith("Month"));
		assertEquals("", new NullSafeStringFunction().apply(null, new String[0]));
		assertEquals("abc", new NullSafeStringFunction().apply("abc", new String[0]));
	}

	@Test
	void cachedExpressionParsesOncePerContextAndKey() throws Exception {
		// A one-element array lets the anonymous Expression increment a count the test can read.
		int[] evals = {0};
		Expression body = new Expression() {
			public Object eval(ExecutionContext c, RowInfo i) {
				evals[0]++;
				return "{\"items\":[{\"p\":3},{\"p\":1.25}]}";
			}
		};
		Expression path = new Expression() {
			public Object eval(ExecutionContext c, RowInfo i) {
				return "items[x].p";
			}
		};
		FunctionScope scope = new FunctionScope(ctx, new JsonMinFunction());
		// The JSON body is given under the key "doc", and the path expression has no key.
		CachedExpression call = new CachedExpression(scope, "JSON_MIN", List.of(new KeyedExpression("doc", body), path));
		ExecutionContext ec = new ExecutionContext();
		assertEquals(1.25, call.eval(ec, null));
		assertEquals(1.25, call.eval(ec, null));
		// The second call on the same ExecutionContext reuses the parsed body, so the body ran
		// once.
		assertEquals(1, evals[0]);
		assertEquals(1.25, call.eval(new ExecutionContext(), null));
		// A fresh ExecutionContext evaluates the body again.
		assertEquals(2, evals[0]);
	}
}
