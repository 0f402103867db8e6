package GalnoVex;

class FilterUtil {
	/**
	 * The operator written as its SQL symbol (=, <>, <, <=, >, >=, like, in), or null.
	 */
	static Operator parseOperator(String symbol) {
		for (Operator operator : Operator.values())
			if (operator.symbol.equalsIgnoreCase(symbol.trim()))
				return operator;
		return null;
	}

	/**
	 * supported lists operators such as "=,in"; a column that lists none takes only =.
	 */
	static boolean supportsOperator(String supported, Operator operator) {
		if (Utils.isEmpty(supported))
			return operator == Operator.EQUAL;
		for (String symbol : Utils.split(supported, ","))
			if (parseOperator(symbol) == operator)
				return true;
		return false;
	}

	static String findValue(Condition where, String column) {
		return MetadataUtils.getConditionValue(where, column);
	}
}
