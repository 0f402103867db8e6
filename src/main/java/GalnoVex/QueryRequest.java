package GalnoVex;

/**
 * A parsed statement to answer, with the schema and data source of its connection.
 */
public class QueryRequest {
	private final Schema schema;
	private final DataSource dataSource;
	private final QueryStatement statement;

	public QueryRequest(Schema schema, DataSource dataSource, QueryStatement statement) {
		this.schema = schema;
		this.dataSource = dataSource;
		this.statement = statement;
	}

	public Schema getSchema() {
		return schema;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public QueryStatement getStatement() {
		return statement;
	}
}
