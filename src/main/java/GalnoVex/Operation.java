package GalnoVex;

/**
 * The operation a request URL is built for; it picks the table's other:get, other:insert,
 * other:update or other:delete template.
 */
public enum Operation {
	SELECT, INSERT, UPDATE, DELETE
}
