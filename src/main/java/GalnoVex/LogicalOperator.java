/*
 * The two ways LogicalExpression joins conditions; ReplicationUtil writes them by name.
 */
package GalnoVex;

public enum LogicalOperator {
	And, Or
}
