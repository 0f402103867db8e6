package GalnoVex;

/**
 * The owner of parse tree segments: it gives them the dialect of their data source.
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
