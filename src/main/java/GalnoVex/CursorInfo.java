package GalnoVex;

/**
 * What a file reader is told about the cursor it reads for; a reader that needs nothing of it is
 * given null.
 */
class CursorInfo {
}
