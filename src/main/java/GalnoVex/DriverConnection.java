/*
 * Answers SQL by parsing it into a QueryStatement and handing it, with the connection's schema and
 * data source, to a resolver. The subclass supplies the three-argument createStatement and turns
 * cursors into result sets through createResultSet. The schema built from the settings is shared
 * with the data source. A closed flag, set by close or abort, stops further statements.
 * Transactions, prepared and callable statements, savepoints and many other JDBC features throw
 * SQLFeatureNotSupportedException.
 */
package GalnoVex;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to an organization of Azure DevOps. Its settings are those the driver's URL names;
 * statements run in auto-commit mode. A subclass makes its statements and result sets.
 */
public abstract class DriverConnection implements Connection {
	/**
	 * Built once from the settings and shared with dataSource and getContext, so both see the same
	 * tables.
	 */
	private final Schema schema;
	private final DataSource dataSource;
	/**
	 * One resolver per connection, used for every statement this connection resolves.
	 */
	private final Resolver resolver = new ConnectorResolver();
	/**
	 * Set by close and abort and never cleared; resolve refuses to run once it is set.
	 */
	private boolean closed;

	/**
	 * schema must be assigned before dataSource, which is built from it.
	 */
	protected DriverConnection(Row settings) {
		schema = new Schema(settings);
		dataSource = new DataSource(schema);
	}

	/**
	 * Left to the subclass, which decides how a row cursor is exposed as a ResultSet.
	 */
	protected abstract ResultSet createResultSet(AbstractRowCursor cursor) throws SQLException;

	/**
	 * Answers a statement with its rows.
	 */
	RowSetData resolve(String sql) throws SQLException {
		// Checked first, so a closed connection neither parses nor resolves anything.
		if (closed)
			throw new SQLException("The connection is closed.");
		// Parse errors as well as resolver failures land here; each is rethrown as an SQLException
		// with the original as its cause, so callers see one exception type.
		try {
			return resolver.resolve(new QueryRequest(schema, dataSource, QueryStatement.parse(sql)));
		} catch (Exception e) {
			throw new SQLException(Utils.getMessage(e), e);
		}
	}

	/**
	 * Returns a new exception on each call, thrown by the features the driver refuses.
	 */
	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this driver.");
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Forward-only and read-only, passed on through the two-argument form.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int type, int concurrency) throws SQLException {
		// Ends in the three-argument createStatement, which this class leaves to the subclass; the
		// holdability matches getHoldability.
		return createStatement(type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public void close() {
		// Only marks the connection; nothing else is released, and a second call changes nothing.
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isValid(int timeout) {
		// The timeout is ignored; the answer is just whether close or abort has run.
		return !closed;
	}

	@Override
	public boolean getAutoCommit() {
		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Auto-commit is always on, so true is accepted as a no-op and false is refused.
		if (!autoCommit)
			throw unsupported();
	}

	@Override
	public int getTransactionIsolation() {
		// No transactions, matching the refused commit and rollback.
		return TRANSACTION_NONE;
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
		// no warnings are kept
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; any other interface is refused rather than
		// searched for.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw unsupported();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	@Override public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported(); }
	@Override public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
	/**
	 * Statements are passed on as written, with no translation.
	 */
	@Override public String nativeSQL(String sql) { return sql; }
	@Override public void commit() throws SQLException { throw unsupported(); }
	@Override public void rollback() throws SQLException { throw unsupported(); }
	@Override public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
	@Override public void setReadOnly(boolean readOnly) throws SQLException { throw unsupported(); }
	@Override public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
	@Override public String getCatalog() { return null; }
	@Override public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
	@Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	@Override public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
	/**
	 * Fixed, and setHoldability refuses any change.
	 */
	@Override public int getHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
	@Override public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
	@Override public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
	@Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
	@Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
	@Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
	@Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	@Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	@Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	@Override public Clob createClob() throws SQLException { throw unsupported(); }
	@Override public Blob createBlob() throws SQLException { throw unsupported(); }
	@Override public NClob createNClob() throws SQLException { throw unsupported(); }
	@Override public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
	@Override public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	@Override public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	@Override public String getClientInfo(String name) { return null; }
	/**
	 * A new empty set on each call, since client info can't be set.
	 */
	@Override public Properties getClientInfo() { return new Properties(); }
	@Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
	@Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
	@Override public void setSchema(String schema) throws SQLException { throw unsupported(); }
	@Override public String getSchema() { return null; }
	/**
	 * Acts like close; the executor is not used.
	 */
	@Override public void abort(Executor executor) { closed = true; }
	@Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
	/**
	 * Zero, meaning no network timeout is set here.
	 */
	@Override public int getNetworkTimeout() { return 0; }

	/**
	 * The connection's settings and tables.
	 */
	public Schema getContext() {
		// The same Schema object the data source was built with.
		return schema;
	}
}
