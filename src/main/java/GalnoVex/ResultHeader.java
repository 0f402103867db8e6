package GalnoVex;

/**
 * The header of the rows a RowCursor reads.
 */
public interface ResultHeader {
}
