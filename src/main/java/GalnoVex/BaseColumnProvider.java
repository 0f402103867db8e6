/*
 * Shared base for column providers. Subclasses supply columns, columnOffset and referenceEntries,
 * implement extract, and use the helpers here to build columns and to pull lookup values from a
 * parsed query's WHERE clause. initializeColumns places customized columns from referenceEntries
 * at columnOffset and rebuilds the lower-case name index. Filter helpers walk the WHERE tree
 * breadth-first with a work list: resolveFilter and resolveNameAndAlias handle single values,
 * resolveInValues and resolveOrInValues handle lists, and cartesianProduct combines up to three
 * lists into lookup triples. Parameter placeholders are resolved against the ParameterCollection
 * and fail with a 400 error when absent.
 */
package GalnoVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

abstract class BaseColumnProvider
{

	/**
	 * Escape set handed to parseLikePattern, with backslash as the escape character, when
	 * resolveFilter checks whether a LIKE value is an exact name.
	 */
	private static final char[] escapeChars = new char[] { '%', '_', '^', '[', ']', '\\' };

	public final String connectionName;
	protected Column[] columns;
	/**
	 * Index in columns where the referenceEntries start. columns must have at least columnOffset +
	 * referenceEntries.length slots.
	 */
	protected int columnOffset;
	protected SchemaColumn[] referenceEntries;
	/**
	 * Maps a lower-cased column name to its array index; with duplicate names the later index
	 * wins.
	 */
	protected HashMap columnIndexByName;
	protected ProviderSettings settings;

	protected BaseColumnProvider(String connectionName)
	{
		this.connectionName = connectionName;
		// Default settings until setSettings runs. parseReferenceEntries hands the settings object
		// current at that moment to each SchemaColumn, so replacing the settings later does not
		// reach existing entries.
		settings = new ProviderSettings();
	}

	public Column[] getColumns(DriverConnection connection)
	{
		return columns;
	}

	public abstract List<Row> extract(DriverConnection connection, QueryStatement filter, ParameterCollection parameters)
			throws Exception;

	public void setSettings(ProviderSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * Requires columns and referenceEntries to be set. The index is rebuilt over all columns, not
	 * only the new ones.
	 */
	public void initializeColumns() throws Exception
	{
		int offset = columnOffset;
		for (int i = 0; i < referenceEntries.length; i++)
		{
			columns[(offset + i)] = referenceEntries[i].createColumn(offset + i,
					connectionName);
		}
		columnIndexByName = buildColumnIndex(columns);
	}

	protected SchemaColumn[] parseReferenceEntries(Row props) throws Exception
	{
		// Each value has the form name=type and is split at the first '=' and trimmed: " Owner =
		// VARCHAR " gives Owner and VARCHAR, and a=b=c gives a and b=c. No values gives an empty
		// array; a value without '=' throws and no entries are returned.
		String[] schemaPairs = ConnectionProperties.customizedColumns.getValues(props);
		if (schemaPairs == null)
		{
			return new SchemaColumn[0];
		}
		SchemaColumn[] schemaColumns = new SchemaColumn[schemaPairs.length];
		for (int i = 0; i < schemaPairs.length; i++)
		{
			String kvp = schemaPairs[i];
			int splitIndex = kvp.indexOf('=');
			if (splitIndex > -1)
			{
				String colName = kvp.substring(0, splitIndex).trim();
				String colType = kvp.substring(splitIndex + 1).trim();

				schemaColumns[i] = new SchemaColumn(colName, colType);
				schemaColumns[i].setSettings(settings);
			} else
			{
				throw new ProviderException("ParseReference",
						Messages.localize("CustomizedSysTableOrViewColumns value is invalid."));
			}
		}
		return schemaColumns;
	}

	protected void fillReferenceValues(Vector row, ValueConverter translationProvider)
	{
		// Writes each entry's display name into slots starting at columnOffset, converted when a
		// ValueConverter is given. The row must already be that long, since Vector.set does not
		// grow it. Nothing happens while referenceEntries is null.
		if (referenceEntries != null)
		{
			int offset = columnOffset;
			for (int i = 0; i < referenceEntries.length; i++)
			{
				SchemaColumn refCol = referenceEntries[i];
				if (translationProvider != null)
				{
					row.set(offset + i, translationProvider.convert(refCol.displayName));
				} else
				{
					row.set(offset + i, refCol.displayName);
				}
			}
		}
	}

	/**
	 * Same as a VARCHAR string column plus the extension pair IsPseudoColumn, true.
	 */
	protected Column createPseudoColumn(int ordinal, String name, int length)
	{
		List extProperties = new ArrayList(2);
		extProperties.add("IsPseudoColumn");
		extProperties.add("true");

		// Each factory passes two fixed strings, then connectionName twice and name twice, all
		// encoded when settings.encodeNames is set.
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.VARCHAR, 0, length, length, 0, false,
				false, false, true, true, false, false, null, null, extProperties);
	}

	protected Column createStringColumn(int ordinal, String name, int length)
	{
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.VARCHAR, 0, length, length, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	/**
	 * The numeric factories differ only in type code and two size arguments, which are the byte
	 * width and decimal digits of each type: 4 and 10 here, 2 and 5 for SMALLINT, 8 and 19 for
	 * BIGINT.
	 */
	protected Column createIntColumn(int ordinal, String name)
	{
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.INTEGER, 0, 4, 10, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	protected Column createSmallIntColumn(int ordinal, String name)
	{
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.SMALLINT, 0, 2, 5, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	protected Column createBigIntColumn(int ordinal, String name)
	{
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.BIGINT, 0, 8, 19, 0, false,
				false, false, true, true, false, false, null, null, null);
	}

	protected Column createBooleanColumn(int ordinal, String name)
	{
		return createBooleanColumn(ordinal, name, false);
	}

	/**
	 * With isPseudo the column gets the same IsPseudoColumn marker as createPseudoColumn;
	 * otherwise it has no extension properties.
	 */
	protected Column createBooleanColumn(int ordinal, String name, boolean isPseudo)
	{
		List extProperties = null;
		if (isPseudo)
		{
			extProperties = new ArrayList();
			extProperties.add("IsPseudoColumn");
			extProperties.add("true");
		}

		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.BOOLEAN, 0, 1, 1, 0, false,
				false, false, true, true, false, false, null, null, extProperties);
	}

	protected Column createTimestampColumn(int ordinal, String name)
	{
		return new ColumnDefinition(ordinal,
				settings.encodeNames ? StringUtil.encode("CData") : "CData",
				settings.encodeNames ? StringUtil.encode("AzureDevOps") : "AzureDevOps",
				settings.encodeNames ? StringUtil.encode(connectionName) : connectionName, settings.encodeNames ? StringUtil.encode(connectionName) : connectionName,
				settings.encodeNames ? StringUtil.encode(name) : name, settings.encodeNames ? StringUtil.encode(name) : name, Types.TIMESTAMP, 0, 8, 0, 7, false,
				false, false, true, true, false, false, null, null, null);
	}

	/**
	 * Keys are lower-cased, so callers must lower-case a name before looking it up.
	 */
	protected HashMap buildColumnIndex(Column[] columns)
	{
		HashMap hash = new HashMap();
		for (int i = 0; i < columns.length; i++)
		{
			hash.put(columns[i].getName().toLowerCase(), i);
		}
		return hash;
	}

	/**
	 * primary is the filter value for subject, with LIKE comparisons allowed. When primary is
	 * null, secondary retries without LIKE. Otherwise secondary is the unescaped text if the
	 * pattern has no wildcards and null if it has, so ab% leaves secondary null.
	 */
	protected ColumnBuilderContext resolveFilter(QueryStatement filter, String subject,
			ParameterCollection parameters) throws Exception
	{
		ColumnBuilderContext context = new ColumnBuilderContext();

		context.primary = resolveNameAndAlias(filter, subject, parameters, true);

		StringBuilder unescapedResult = new StringBuilder();
		if (context.primary == null)
		{
			context.secondary = resolveValue(filter, subject, parameters);
		} else
		{
			context.secondary = (StringUtil.hasWildcards(StringUtil.parseLikePattern(context.primary, escapeChars, '\\'), unescapedResult) ? null : unescapedResult
					.toString());
		}

		return context;
	}

	protected String resolveValue(QueryStatement filter, String subject, ParameterCollection parameters)
			throws Exception
	{
		return resolveNameAndAlias(filter, subject, parameters, false);
	}

	protected String resolveNameAndAlias(QueryStatement filter, String subject,
			ParameterCollection parameters, boolean allowLike) throws Exception
	{
		// Any OR anywhere in the WHERE tree gives null. A tree made only of AND nodes, or a single
		// comparison, is searched.
		if (!allOperatorsMatch(filter.getWhereClause(), LogicalOperator.And))
		{
			return null;
		}

		String name = subject;
		String alias = subject;

		// The first select-list entry whose name or alias equals subject, ignoring case, supplies
		// both names. A value filtered under the real name is therefore found when the caller
		// passes the alias.
		for (ColumnReference col : filter.getSelectedColumns())
		{
			if ((subject.equalsIgnoreCase(col.getAlias()))
					|| (subject.equalsIgnoreCase(col.getName())))
			{

				name = col.getName();
				alias = col.getAlias();

				break;
			}

		}

		String value = lookupValue(filter, name, parameters, allowLike);

		// Falls back to the alias only when it differs from the name.
		if ((value == null) && (!name.equalsIgnoreCase(alias)))
		{
			return lookupValue(filter, alias, parameters, allowLike);
		}

		return value;
	}

	protected String[] resolveInValues(QueryStatement filter, String baseColumn,
			ParameterCollection parameters) throws Exception
	{
		// Builds one entry per value expression found for baseColumn, in the order returned.
		// Parameters are looked up by name, and a missing one raises a 400 error. No expressions
		// gives null, not an empty array.
		Expression[] contexts = ExpressionHelper.findValues(filter.getWhereClause(), baseColumn);
		if ((contexts == null) || (contexts.length == 0))
		{
			return null;
		}

		String[] commitValues = new String[contexts.length];

		for (int i = 0; i < contexts.length; i++)
		{
			if (ExpressionChecks.isParameter(contexts[i]))
			{
				Parameter param = ExpressionHelper.findParameter(parameters,
						((ParameterExpression) contexts[i]).getParameterName());
				if (param == null)
				{
					throw ErrorFactory.create(
							400,
							Messages.format("Parameter {0} was not found in the parameter collection.",
									new Object[] { ((ParameterExpression) contexts[i])
											.getParameterName() }));
				}

				commitValues[i] = param.getValue();
			} else
			{
				LiteralValue literal = contexts[i].getValue();
				if (literal.getType() == ValueType.NULL)
				{
					commitValues[i] = null;
				}

				commitValues[i] = literal.asString(null);
			}
		}

		return commitValues;
	}

	/**
	 * Pure AND trees take the first IN, = or LIKE on baseColumn; pure OR trees require every leaf
	 * to test baseColumn and gather all their values. For example, id = 1 OR id = 2 gives 1 and 2,
	 * and id IN (1, 2) AND name = 'x' also gives 1 and 2. id = 1 OR name = 'x' gives null, as does
	 * a tree mixing AND and OR.
	 */
	protected String[] resolveOrInValues(QueryStatement filter, String baseColumn,
			ParameterCollection parameters) throws Exception
	{
		List matched = null;
		if (allOperatorsMatch(filter.getWhereClause(), LogicalOperator.And))
		{
			matched = collectAndValues(filter.getWhereClause(), baseColumn);
		} else if (allOperatorsMatch(filter.getWhereClause(), LogicalOperator.Or))
		{
			matched = collectOrValues(filter.getWhereClause(), baseColumn);
		}

		if ((matched == null) || (matched.size() == 0))
		{
			return null;
		}

		String[] commitValues = new String[matched.size()];

		for (int i = 0; i < matched.size(); i++)
		{
			if (ExpressionChecks.isParameter((Expression) matched.get(i)))
			{
				Parameter param = ExpressionHelper.findParameter(parameters,
						((ParameterExpression) matched.get(i)).getParameterName());
				if (param == null)
				{
					throw ErrorFactory.create(
							400,
							Messages.format("Parameter {0} was not found in the parameter collection.",
									new Object[] { ((ParameterExpression) matched.get(i))
											.getParameterName() }));
				}

				commitValues[i] = param.getValue();
			} else
			{
				LiteralValue literal = ((Expression) matched.get(i)).getValue();
				if (literal.getType() == ValueType.NULL)
				{
					commitValues[i] = null;
				}

				commitValues[i] = literal.asString(null);
			}
		}

		return commitValues;
	}

	/**
	 * A null or empty list stands for one null value, so the result always has at least one
	 * triple, and the first list varies slowest. Example: {a, b}, null, {c} gives [a, null, c]
	 * then [b, null, c].
	 */
	protected List<String[]> cartesianProduct(String[] values1, String[] values2, String[] values3)
	{
		String[] safeValues1;
		String[] safeValues2;
		String[] safeValues3;
		if ((values1 == null) || (values1.length == 0))
		{
			safeValues1 = new String[] { null };
		} else
		{
			safeValues1 = values1;
		}

		if ((values2 == null) || (values2.length == 0))
		{
			safeValues2 = new String[] { null };
		} else
		{
			safeValues2 = values2;
		}

		if ((values3 == null) || (values3.length == 0))
		{
			safeValues3 = new String[] { null };
		} else
		{
			safeValues3 = values3;
		}

		ArrayList values = new ArrayList();

		for (int i = 0; i < safeValues1.length; i++)
		{
			for (int j = 0; j < safeValues2.length; j++)
			{
				for (int k = 0; k < safeValues3.length; k++)
				{
					values.add(new String[] { safeValues1[i],
							safeValues2[j], safeValues3[k] });
				}
			}
		}

		return values;
	}

	/**
	 * true means the exception is reported to the caller; false means it is only logged. A
	 * ReportableException is always reported. Otherwise the ReportMetadataExceptions setting
	 * decides, defaulting to false. Assumes connection is a DriverConnection whose context is a
	 * Schema.
	 */
	protected boolean handleException(DriverConnection connection, Exception ex)
	{
		if ((ex instanceof ReportableException))
		{
			return true;
		}

		Schema context = connection.getContext();
		if (context.getBoolean("ReportMetadataExceptions", false))
		{
			return true;
		}

		context.log(1, LogMessages.METADATA_ERROR, ExceptionFormatter.format(ex));

		return false;
	}

	/**
	 * Maps an incoming type code to the exposed one. Unlisted codes fall back to VARCHAR; for
	 * example, BOOLEAN maps to BIT, FLOAT to REAL, and BINARY and BLOB both map to VARBINARY.
	 */
	protected int mapSqlType(int typeConstant)
	{
		switch (typeConstant)
		{
		case -99:
			return Types.VARCHAR;
		case Types.TINYINT:
			return Types.TINYINT;
		case Types.BIGINT:
			return Types.BIGINT;
		case Types.LONGVARBINARY:
			return Types.LONGVARBINARY;
		case Types.VARBINARY:
			return Types.VARBINARY;
		case Types.BINARY:
			return Types.VARBINARY;
		case Types.NUMERIC:
			return Types.NUMERIC;
		case Types.DECIMAL:
			return Types.DECIMAL;
		case Types.INTEGER:
			return Types.INTEGER;
		case Types.SMALLINT:
			return Types.SMALLINT;
		case Types.FLOAT:
			return Types.REAL;
		case Types.DOUBLE:
			return Types.DOUBLE;
		case Types.VARCHAR:
			return Types.VARCHAR;
		case Types.BOOLEAN:
			return Types.BIT;
		case Types.DATE:
			return Types.DATE;
		case Types.TIME:
			return Types.TIME;
		case Types.TIMESTAMP:
			return Types.TIMESTAMP;
		case Types.JAVA_OBJECT:
			return Types.VARCHAR;
		case Types.BLOB:
			return Types.VARBINARY;
		case 66647:
			return -11;
		default:
			return Types.VARCHAR;
		}
	}

	/**
	 * Finds the first expression comparing subject. A parameter placeholder is resolved from the
	 * collection, a NULL literal gives null, and any other literal gives its string form. No match
	 * gives null.
	 */
	private String lookupValue(QueryStatement filter, String subject, ParameterCollection parameters,
			boolean allowLike) throws Exception
	{
		Expression matchingContext = ExpressionHelper.findValue(filter.getWhereClause(), subject,
				allowLike);

		if (matchingContext == null)
		{
			return null;
		}

		if (ExpressionChecks.isParameter(matchingContext))
		{
			Parameter param = ExpressionHelper.findParameter(parameters,
					((ParameterExpression) matchingContext).getParameterName());
			if (param == null)
			{
				throw ErrorFactory.create(
						400,
						Messages.format("Parameter {0} was not found in the parameter collection.",
								new Object[] { ((ParameterExpression) matchingContext)
										.getParameterName() }));
			}

			return param.getValue();
		}

		LiteralValue literal = matchingContext.getValue();
		if (literal.getType() == ValueType.NULL)
		{
			return null;
		}

		return literal.asString(null);
	}

	/**
	 * Breadth-first search for the first comparison whose left side is baseColumn. IN returns all
	 * its items, = or LIKE returns the single right side, and any other operator is skipped so the
	 * search goes on. Returns null when nothing matches.
	 */
	private List<Expression> collectAndValues(Condition rootFilter, String baseColumn)
	{
		Vector workList = new Vector();
		workList.add(rootFilter);

		ArrayList found = new ArrayList();
		while (workList.size() > 0)
		{
			Expression currentFilter = (Expression) workList.remove(0);

			if ((currentFilter instanceof ComparisonExpression))
			{
				ComparisonExpression cf = (ComparisonExpression) currentFilter;

				if (((cf.getLeft() instanceof ColumnReference))
						&& (StringUtil.namesEqual(baseColumn,
								((ColumnReference) cf.getLeft()).getName())))
				{
					if (cf.getOperator() == Operator.IN)
					{
						// Assumes the right side of an IN comparison is a ValueList.
						Expression[] ins = ((ValueList) cf.getRight()).getItems();

						for (int i = 0; i < ins.length; i++)
						{
							found.add(ins[i]);
						}
					} else
					{
						if ((cf.getOperator() == Operator.EQUAL)
								|| (cf.getOperator() == Operator.LIKE))
						{
							found.add(cf.getRight());
							return found;
						}

						continue;
					}
					return found;
				}

			} else if ((currentFilter instanceof LogicalExpression))
			{
				LogicalExpression fcompound = (LogicalExpression) currentFilter;
				workList.add(fcompound.getLeft());
				workList.add(fcompound.getRight());
			}
		}

		return null;
	}

	/**
	 * Every leaf must compare baseColumn with IN, = or LIKE; any other leaf, operator or column
	 * makes the whole result null. Values from all leaves are gathered in breadth-first order.
	 */
	private List<Expression> collectOrValues(Condition rootFilter, String baseColumn)
	{
		Vector workList = new Vector();
		workList.add(rootFilter);

		ArrayList found = new ArrayList();
		while (workList.size() > 0)
		{
			Expression currentFilter = (Expression) workList.remove(0);

			if ((currentFilter instanceof ComparisonExpression))
			{
				ComparisonExpression cf = (ComparisonExpression) currentFilter;

				if (((cf.getLeft() instanceof ColumnReference))
						&& (StringUtil.namesEqual(baseColumn,
								((ColumnReference) cf.getLeft()).getName())))
				{
					if (cf.getOperator() == Operator.IN)
					{
						Expression[] ins = ((ValueList) cf.getRight()).getItems();

						for (int i = 0; i < ins.length; i++)
						{
							found.add(ins[i]);
						}
					} else
					{
						if ((cf.getOperator() != Operator.EQUAL)
								&& (cf.getOperator() != Operator.LIKE))
						{
							return null;
						}
						found.add(cf.getRight());
					}

				} else
				{
					return null;
				}

			} else if ((currentFilter instanceof LogicalExpression))
			{
				LogicalExpression fcompound = (LogicalExpression) currentFilter;
				workList.add(fcompound.getLeft());
				workList.add(fcompound.getRight());
			} else
			{
				return null;
			}
		}

		return found;
	}

	/**
	 * Only logical nodes are checked, so a WHERE clause with no AND or OR node matches either
	 * operator.
	 */
	private boolean allOperatorsMatch(Condition rootFilter, LogicalOperator expectedOperator)
	{
		Vector workList = new Vector();
		workList.add(rootFilter);

		while (workList.size() > 0)
		{
			Expression currentFilter = (Expression) workList.remove(0);

			if ((currentFilter instanceof LogicalExpression))
			{
				LogicalExpression fcompound = (LogicalExpression) currentFilter;

				if (fcompound.getOperator() != expectedOperator)
				{
					return false;
				}

				workList.add(fcompound.getLeft());
				workList.add(fcompound.getRight());
			}
		}

		return true;
	}

	/**
	 * primary holds the raw filter value, possibly a LIKE pattern; secondary holds an exact value
	 * or null.
	 */
	class ColumnBuilderContext
	{
		public String primary;
		public String secondary;
	}

}
