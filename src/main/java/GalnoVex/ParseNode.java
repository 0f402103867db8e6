package GalnoVex;

/**
 * A typed value in a parse tree, as text in the dialect of the tree.
 */
class ParseNode {
	final ValueType type;
	final String value;

	ParseNode(ValueType type, String value) {
		this.type = type;
		this.value = value;
	}
}
