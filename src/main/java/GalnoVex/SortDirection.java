/*
 * Sort order of an ORDER BY item; the parser defaults to Asc.
 */
package GalnoVex;

public enum SortDirection {
	Asc, Desc
}
