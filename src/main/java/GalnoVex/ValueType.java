/*
 * Four value kinds: null, text, number and date-time.
 */
package GalnoVex;

public enum ValueType {
	NULL, STRING, NUMBER, DATETIME
}
