package GalnoVex;

/**
 * One row a RowCursor reads.
 */
public interface ResultRow {
}
