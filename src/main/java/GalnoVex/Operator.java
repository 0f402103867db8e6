package GalnoVex;

/**
 * A comparison operator, written as its SQL symbol.
 */
public enum Operator {
	EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="), LIKE("like"),
	IN("in");

	final String symbol;

	Operator(String symbol) {
		this.symbol = symbol;
	}
}
