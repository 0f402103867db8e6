package GalnoVex;

/**
 * Builds a parse tree of segments for one data source, written in its dialect.
 */
class ParseTreeBuilder {
	private final SqlDialect dialect;

	ParseTreeBuilder(SqlDialect dialect) {
		this.dialect = dialect;
	}

	SqlDialect getDialect() {
		return dialect;
	}
}
