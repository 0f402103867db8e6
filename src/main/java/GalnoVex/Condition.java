package GalnoVex;

/**
 * A node of a WHERE clause that evaluates to true or false: a comparison or a logical AND/OR.
 */
public abstract class Condition extends Expression {
}
