/*
 * Serves a RowSetData as a forward-only cursor. The constructor takes its column index map, row
 * list, labels and column names. next() moves a position that starts before the first row, and
 * getValue reads from the row that next() last selected, turning the null marker into null.
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class RowSetCursor extends AbstractRowCursor {
    private HashMap columnIndex;
    private List<Row> rows;
    /**
     * Starting at -1 puts the cursor before the first row, so the first next() lands on index 0.
     */
    private int position = -1;
    private Row currentRow;
    private int rowCount = 0;
    private String[] columnNames;
    private String[] labels;

    public RowSetCursor(RowSetData rowSetData) {
        // With null input, every field keeps its default: rowCount stays 0, so next() returns
        // false and findColumn returns -1.
        if (rowSetData != null) {
            columnIndex = rowSetData.getColumnIndexMap();
            rows = rowSetData.getRows();
            rowCount = rows.size();

            ArrayList labelList = rowSetData.getLabels();
            // An empty label list leaves labels null rather than a zero-length array.
            if (labelList != null && labelList.size() > 0) {
                labels = (String[]) labelList.toArray(new String[labelList.size()]);
            }

            Column[] columns = rowSetData.getColumns();
            int colCount = columns.length;
            columnNames = new String[colCount];
            for (int i = 0; i < colCount; i++) {
                columnNames[i] = columns[i].getName();
            }
        }
    }

    @Override
    public int findColumn(String columnName) {
        if (columnIndex == null) {
            return -1;
        }
        // An exact match wins over the lower-case one; for "Name", the key "Name" is tried before
        // "name".
        if (columnIndex.containsKey(columnName)) {
            return (Integer) columnIndex.get(columnName);
        }
        // Fall back to a lower-case lookup
        String lowerCaseName = columnName.toLowerCase();
        if (columnIndex.containsKey(lowerCaseName)) {
            return (Integer) columnIndex.get(lowerCaseName);
        }

        return -1;
    }

    @Override
    public boolean next() {
        position++;
        // Past the end, position keeps growing and currentRow still holds the last row.
        if (position < rowCount) {
            currentRow = rows.get(position);
            return true;
        }
        return false;
    }

    @Override
    public String getValue(int columnIndex) throws CursorException {
        // Before the first next(), no row is selected, so every index yields null.
        if (currentRow != null) {
            String value = currentRow.getValue(columnIndex);
            // Values equal to the null marker are reported as null
            if (ValueConstants.NULL_VALUE.equals(value)) {
                return null;
            } else {
                return value;
            }
        }

        return null;
    }
}
