package GalnoVex;

class ValueConstants {
	/**
	 * What a result row holds in place of a missing value.
	 */
	static final String NULL_VALUE = "\u0000null";
}
