package GalnoVex;

/**
 * The footer of the rows a RowCursor reads.
 */
public interface ResultFooter {
}
