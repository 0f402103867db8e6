package GalnoVex;

/**
 * How JsonBuilder writes a value: as text, a number, a boolean, or RAW JSON text.
 */
public enum JsonValueType {
	TEXT, NUMBER, BOOLEAN, RAW
}
