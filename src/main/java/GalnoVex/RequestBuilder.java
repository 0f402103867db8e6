package GalnoVex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the path of a request from a table's URL templates and the parameters gathered from the
 * statement's filters, order and paging.
 */
public abstract class RequestBuilder {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

	protected Operation operation = Operation.SELECT;
	protected TableDefinition table;
	protected String tableName;
	protected ColumnList<Column> columns = new ColumnList<>();
	protected QueryStatement statement;
	protected Hashtable<String, QueryParameter> parameters = new Hashtable<>();
	protected int pageSize;
	protected String offset = "0";
	private String entityPath;

	/**
	 * Builds the path for the operation from the table's templates and the parameters.
	 */
	public abstract String execute() throws ServiceException;

	/**
	 * Takes a WHERE comparison as a request parameter; false leaves it to be applied to the rows.
	 */
	public abstract boolean addFilter(Operator operator, FilterOperand columnName, FilterOperand valueName, boolean needType)
			throws ServiceException;

	/**
	 * Takes an ORDER BY item as a request parameter; false leaves it to be applied to the rows.
	 */
	public abstract boolean addOrder(OrderItem order) throws ServiceException;

	/**
	 * The path of the current page's request, built once per page.
	 */
	public String getEntityPath() throws ServiceException {
		if (entityPath == null)
			entityPath = execute();
		return entityPath;
	}

	/**
	 * Starts a page at the given offset: its path is built again.
	 */
	public void setOffset(String offset) {
		this.offset = offset;
		entityPath = null;
	}

	public void setTableMetadata(TableDefinition table) {
		this.table = table;
		this.tableName = table.getName();
		this.columns = table.getColumns();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setStatementType(Operation operation) {
		this.operation = operation;
	}

	public void setStatement(QueryStatement statement) {
		this.statement = statement;
	}

	public void setCriteria(Hashtable<String, QueryParameter> criteria) {
		this.parameters = criteria;
	}

	public Hashtable<String, QueryParameter> getParameters() {
		return parameters;
	}

	/**
	 * Fills the first template whose {placeholders} all have a parameter value (any template, when
	 * allowUnresolved), e.g. "{projectId}/_apis/wit/workitems/{id}". With appendQuery the other
	 * parameters follow as "?name=value&...", so a template that has a query of its own ends up
	 * with a second "?". Values are URL-encoded when encodeValues is set; skipEmpty leaves out
	 * parameters without a value.
	 */
	public String buildUrl(Hashtable<String, QueryParameter> params, String[] urlParts, boolean encodeValues,
			boolean allowUnresolved, boolean appendQuery, boolean skipEmpty) throws ServiceException {
		String missing = null;
		for (String template : urlParts) {
			Set<String> used = new HashSet<>();
			StringBuffer url = new StringBuffer();
			Matcher m = PLACEHOLDER.matcher(template);
			boolean complete = true;
			while (complete && m.find()) {
				QueryParameter p = find(params, m.group(1));
				String value = p == null ? null : p.getValue();
				if (Utils.isEmpty(value)) {
					missing = missing == null ? m.group(1) : missing;
					complete = allowUnresolved;
					value = "";
				}
				m.appendReplacement(url, Matcher.quoteReplacement(encodeValues ? encode(value) : value));
				used.add(m.group(1).toLowerCase());
			}
			if (!complete)
				continue;
			m.appendTail(url);
			if (appendQuery) {
				String separator = "?";
				for (Map.Entry<String, QueryParameter> e : params.entrySet()) {
					String value = e.getValue().getValue();
					if (used.contains(e.getKey().toLowerCase()) || value == null || skipEmpty && value.isEmpty())
						continue;
					url.append(separator).append(e.getKey()).append('=').append(encodeValues ? encode(value) : value);
					separator = "&";
				}
			}
			return url.toString();
		}
		throw RequestErrors.create("400", "Column {0} is required to retrieve the results from {1} table",
				new Object[] { missing, tableName });
	}

	private static QueryParameter find(Hashtable<String, QueryParameter> params, String name) {
		for (Map.Entry<String, QueryParameter> e : params.entrySet())
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		return null;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
