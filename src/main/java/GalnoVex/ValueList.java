/*
 * An IN list expression that evaluates each item in order against the same context and row, and
 * returns the results as a List.
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.List;

/**
 * The parenthesized values of an IN comparison.
 */
public class ValueList extends Expression {
	private final Expression[] items;

	public ValueList(Expression[] items) {
		this.items = items;
	}

	public Expression[] getItems() {
		return items;
	}

	@Override
	public Object eval(ExecutionContext ctx, RowInfo info) throws Exception {
		List<Object> values = new ArrayList<>();
		for (Expression item : items)
			values.add(item.eval(ctx, info));
		return values;
	}
}
