/*
 * Splits the whole statement into tokens in the constructor, then parse() walks that list once
 * with a shared position that next, accept and expect advance. It is a recursive descent: or()
 * calls and(), which calls primary(), so AND binds tighter than OR. Each verb builds a
 * QueryStatement around a Query, and INSERT and UPDATE also carry their values as rows of text.
 * Every syntax problem ends as a ProviderException from error().
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the statements the driver takes:
 * SELECT cols|* FROM t [WHERE c] [ORDER BY col [ASC|DESC], ...], GETDELETED FROM t [WHERE c],
 * INSERT INTO t (cols) VALUES (...)[, (...)], UPDATE t SET col = v, ... [WHERE c] and
 * DELETE FROM t [WHERE c]. Conditions take =, <>, <, <=, >, >=, LIKE, IN (...), AND, OR and
 * parentheses; values are 'text', numbers, NULL and @parameters. Names may be [bracketed].
 */
class SqlParser {
	/**
	 * Alternatives are tried in order, so two-character operators come before single ones: "a<=5"
	 * gives a, <=, 5, not a, <, =, 5.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*('(?:[^']|'')*'|\\[[^\\]]*\\]|@[\\w$]+|-?\\d+(?:\\.\\d+)?|<>|!=|<=|>=|[=<>(),*]|[#\\w$][\\w$.#]*)");
	private final List<String> tokens = new ArrayList<>();
	private int position;

	SqlParser(String sql) {
		Matcher m = TOKEN.matcher(sql);
		int end = 0;
		// Tokens must follow one another with only whitespace between them; in "SELECT ; x" the
		// match after ";" does not start at end, so tokenizing stops there.
		while (m.find() && m.start() == end) {
			tokens.add(m.group(1));
			end = m.end();
		}
		// Anything left after the last contiguous token, other than whitespace, fails the
		// statement.
		if (!sql.substring(end).trim().isEmpty())
			throw error("Unexpected text: " + sql.substring(end).trim());
	}

	QueryStatement parse() {
		// An empty statement fails here with "Unexpected end of statement."
		String verb = next().toUpperCase();
		QueryStatement statement;
		if (verb.equals("SELECT")) {
			ColumnList<ColumnReference> columns = new ColumnList<>();
			// "*" leaves the column list empty.
			if (!accept("*")) {
				do {
					String name = name();
					// Without AS the column's alias is its own name.
					columns.add(new ColumnReference(name, accept("AS") ? name() : name, null));
				} while (accept(","));
			}
			expect("FROM");
			String table = name();
			Condition where = where();
			List<OrderItem> order = new ArrayList<>();
			if (accept("ORDER")) {
				expect("BY");
				do {
					String name = name();
					// DESC is tested first, and an explicit ASC is then simply consumed, so a bare
					// name sorts ascending.
					SortDirection direction = accept("DESC") ? SortDirection.Desc : SortDirection.Asc;
					accept("ASC");
					order.add(new OrderItem(name, direction));
				} while (accept(","));
			}
			statement = new QueryStatement(CommandType.SELECT, new Query(new TableDefinition(table), columns, where, order), null, null);
		} else if (verb.equals("GETDELETED") || verb.equals("DELETE")) {
			expect("FROM");
			String table = name();
			// GETDELETED and DELETE share one form and carry no columns or order.
			statement = new QueryStatement(verb.equals("DELETE") ? CommandType.DELETE : CommandType.GETDELETED,
					new Query(new TableDefinition(table), new ColumnList<>(), where(), new ArrayList<>()), null, null);
		} else if (verb.equals("INSERT")) {
			expect("INTO");
			String table = name();
			List<String> names = new ArrayList<>();
			expect("(");
			do {
				names.add(name());
			} while (accept(","));
			expect(")");
			expect("VALUES");
			List<String[]> rows = new ArrayList<>();
			ColumnList<ColumnReference> columns = new ColumnList<>();
			do {
				expect("(");
				String[] row = new String[names.size()];
				// Each VALUES row must hold exactly as many values as there are names, separated
				// by commas, or expect fails.
				for (int i = 0; i < row.length; i++) {
					if (i > 0)
						expect(",");
					Expression value = value();
					row[i] = text(value);
					// Only the first row's values become column expressions; later rows exist only
					// as text.
					if (rows.isEmpty())
						columns.add(new ColumnReference(names.get(i), names.get(i), value));
				}
				expect(")");
				rows.add(row);
			} while (accept(","));
			statement = new QueryStatement(CommandType.INSERT, new Query(new TableDefinition(table), columns, null, new ArrayList<>()),
					new InsertStatement(table, names.toArray(new String[0]), rows), null);
		} else if (verb.equals("UPDATE")) {
			String table = name();
			expect("SET");
			ColumnList<ColumnReference> columns = new ColumnList<>();
			List<String> names = new ArrayList<>();
			List<String> values = new ArrayList<>();
			do {
				String name = name();
				expect("=");
				Expression value = value();
				columns.add(new ColumnReference(name, name, value));
				names.add(name);
				values.add(text(value));
			} while (accept(","));
			Condition where = where();
			// For UPDATE t SET Title = 'x' WHERE Id = 5, names become [Title, Id] and values end
			// with the text of 5, so the row also carries its key.
			addEqualities(where, names, values);
			List<String[]> rows = new ArrayList<>();
			rows.add(values.toArray(new String[0]));
			statement = new QueryStatement(CommandType.UPDATE, new Query(new TableDefinition(table), columns, where, new ArrayList<>()), null,
					new UpdateStatement(table, names.toArray(new String[0]), rows));
		} else {
			throw error("Unsupported statement: " + verb);
		}
		// Tokens left after a complete statement are rejected, e.g. "DELETE FROM t x".
		if (position < tokens.size())
			throw error("Unexpected text: " + tokens.get(position));
		return statement;
	}

	/**
	 * The columns an AND-only WHERE sets equal to a value, e.g. the Id of the row an UPDATE writes.
	 */
	private static void addEqualities(Expression where, List<String> names, List<String> values) {
		// Only AND nodes are walked, so an OR anywhere in the tree adds nothing beneath it.
		if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
			addEqualities(((LogicalExpression) where).getLeft(), names, values);
			addEqualities(((LogicalExpression) where).getRight(), names, values);
		} else if (where instanceof ComparisonExpression && ((ComparisonExpression) where).getOperator() == Operator.EQUAL
				&& ((ComparisonExpression) where).getLeft() instanceof ColumnReference) {
			names.add(((ColumnReference) ((ComparisonExpression) where).getLeft()).getName());
			values.add(text(((ComparisonExpression) where).getRight()));
		}
	}

	private static String text(Expression value) {
		// A NULL literal gives null text.
		return value.getValue() == null ? null : value.getValue().asString(null);
	}

	private Condition where() {
		// No WHERE leaves the condition null.
		return accept("WHERE") ? or() : null;
	}

	private Condition or() {
		Condition left = and();
		// OR chains group from the left: a OR b OR c is (a OR b) OR c.
		while (accept("OR"))
			left = new LogicalExpression(left, LogicalOperator.Or, and());
		return left;
	}

	private Condition and() {
		Condition left = primary();
		while (accept("AND"))
			left = new LogicalExpression(left, LogicalOperator.And, primary());
		return left;
	}

	private Condition primary() {
		// A parenthesis restarts at or(), so it can hold either operator.
		if (accept("(")) {
			Condition inner = or();
			expect(")");
			return inner;
		}
		// The left side of a condition is always a column name.
		ColumnReference column = new ColumnReference(name(), null, null);
		String symbol = next();
		if (symbol.equalsIgnoreCase("IN")) {
			expect("(");
			List<Expression> items = new ArrayList<>();
			do {
				items.add(value());
			} while (accept(","));
			expect(")");
			return new ComparisonExpression(column, Operator.IN, new ValueList(items.toArray(new Expression[0])));
		}
		// != is folded into <>, and LIKE arrives as a word token for parseOperator to map.
		Operator operator = FilterUtil.parseOperator(symbol.equals("!=") ? "<>" : symbol);
		if (operator == null)
			throw error("Unknown operator: " + symbol);
		return new ComparisonExpression(column, operator, value());
	}

	private Expression value() {
		String token = next();
		if (token.startsWith("'"))
			return new LiteralValue(ValueType.STRING, token.substring(1, token.length() - 1).replace("''", "'"));
		if (token.startsWith("@"))
			return new ParameterExpression(token);
		// NULL is tested before the numeric check.
		if (token.equalsIgnoreCase("NULL"))
			return new LiteralValue(ValueType.NULL, null);
		// Numbers stay as their token text.
		if (Utils.isNumeric(token))
			return new LiteralValue(ValueType.NUMBER, token);
		throw error("Expected a value: " + token);
	}

	private String name() {
		String token = next();
		// A bracketed name may hold spaces, since the token runs to the closing bracket.
		if (token.startsWith("["))
			return token.substring(1, token.length() - 1);
		// Numbers, parameters and operators cannot stand as names.
		if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '#' && token.charAt(0) != '_')
			throw error("Expected a name: " + token);
		return token;
	}

	private String next() {
		if (position >= tokens.size())
			throw error("Unexpected end of statement.");
		return tokens.get(position++);
	}

	private boolean accept(String token) {
		// The match ignores case, and the position moves only on a match.
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token))
			throw error("Expected " + token + (position < tokens.size() ? " at " + tokens.get(position) : ""));
	}

	private static ProviderException error(String message) {
		return new ProviderException("SqlParser", message);
	}
}
