/*
 * Contract for a positioned cursor over result rows, with access to the header, current row and
 * footer, a settable position, and a close state.
 */
package GalnoVex;

public interface RowCursor {
  ResultHeader getHeader();

  int getPosition();

  void setPosition(int position);

  boolean hasMore();

  void setFlag(boolean flag);

  ResultRow getCurrentRow();

  void setCurrentRow(ResultRow row);

  ResultFooter getFooter();

  void setFooter(ResultFooter footer);

  void close() throws Exception;

  boolean isClosed();

  void addProperty(String columnName, String getter);
}
