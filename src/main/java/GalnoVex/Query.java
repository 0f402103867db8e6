package GalnoVex;

import java.util.ArrayList;
import java.util.List;

/**
 * The table, columns, condition and order of a parsed statement. For INSERT and UPDATE the columns
 * carry the values they are given.
 */
public class Query implements Cloneable {
	private final TableDefinition table;
	private final ColumnList<ColumnReference> columns;
	private Condition condition;
	private final List<OrderItem> order;

	public Query(TableDefinition table, ColumnList<ColumnReference> columns, Condition condition, List<OrderItem> order) {
		this.table = table;
		this.columns = columns;
		this.condition = condition;
		this.order = order;
	}

	public TableDefinition getTable() {
		return table;
	}

	public ColumnList<ColumnReference> getColumns() {
		return columns;
	}

	/**
	 * The WHERE condition, or null when there is none.
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * Replaces the condition by the AND of the given conditions; an empty list leaves none.
	 */
	public void setConditions(ConditionList<? extends Condition> conditions) {
		condition = null;
		for (Condition c : conditions)
			condition = condition == null ? c : new LogicalExpression(condition, LogicalOperator.And, c);
	}

	public List<OrderItem> getOrder() {
		return order;
	}

	@Override
	public Object clone() {
		return new Query(table, columns, condition, new ArrayList<>(order));
	}
}
