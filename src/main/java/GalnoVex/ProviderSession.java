/*
 * Declares what a data-provider session offers: configuration and options, a begin/end lifecycle,
 * and setup of tables, columns, fields and values. It also covers indexed filter conditions,
 * transaction and fetch settings (isolation level, fetch size, row limit, timeout, auto-commit)
 * and access to the underlying connection.
 */
package GalnoVex;

public interface ProviderSession {
  void setConfig(SessionConfig config);

  void beginSession() throws Exception;

  void endSession();

  void setField(String table, String column, String value) throws Exception;

  void addField(String name, String value) throws Exception;

  void setValue(String name, Object value) throws Exception;

  boolean hasColumn(String column);

  void removeColumn(String column) throws Exception;

  void setLength(String table, String column, int length) throws Exception;

  void setTable(String name, TableDefinition definition);

  void setFilter(int index, String column, String operator, String value);

  void setIsolation(int level) throws Exception;

  void setFetchSize(int size) throws Exception;

  void setMaxRows(int rows) throws Exception;

  void setTimeout(int seconds) throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void setOptions(SessionOptions options) throws Exception;

  void renameTable(String oldName, String newName) throws Exception;

  SessionConnection getConnection();
}
