package GalnoVex;

/**
 * The kind of a parsed SQL statement.
 */
public enum CommandType {
	SELECT, INSERT, UPDATE, DELETE, GETDELETED
}
