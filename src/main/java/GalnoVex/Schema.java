package GalnoVex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A connection's settings and the tables it knows: the shipped table scripts, and the views found
 * in the organization (saved queries, team backlogs, internal views), whose columns are discovered
 * when first used. It also holds the connection's temp tables.
 */
public class Schema {
	private static final String SCRIPTS = "GalnoVex/tables/";
	private final Row settings;
	private final Map<String, TableDefinition> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Set<String> discovering = new HashSet<>();
	private boolean viewsFound;
	private final Map<String, List<Row>> database = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private Map<String, String> userViews;

	public Schema(Row settings) {
		this.settings = settings;
	}

	public Row getSettings() {
		return settings;
	}

	public String getProperty(String name) {
		return settings.get(name);
	}

	/**
	 * The temp tables, by name.
	 */
	public Map<String, List<Row>> getDatabase() {
		return database;
	}

	public String getScriptLocation() {
		return SCRIPTS;
	}

	/**
	 * Appends the message to the file the Logfile setting names, if any.
	 */
	public void log(int level, String tag, String message, String... categories) {
		String file = settings.get("Logfile");
		if (TextUtil.isEmpty(file))
			return;
		try {
			Files.writeString(Path.of(file), level + " " + tag + " " + message + System.lineSeparator(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			// a log that cannot be written does not fail the statement
		}
	}

	/**
	 * The query of a user-defined view, read once from the XML file the UserDefinedViews setting
	 * names, or null.
	 */
	public synchronized String getViewQuery(String name) throws Exception {
		if (userViews == null) {
			Map<String, String> views = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			if (!TextUtil.isEmpty(settings.get("UserDefinedViews"))) {
				UserDefinedViewReader reader = new UserDefinedViewReader(settings.get("UserDefinedViews"), null);
				reader.load();
				while (reader.next())
					views.put(reader.getName(), reader.getQuery());
			}
			userViews = views;
		}
		return userViews.get(name);
	}

	/**
	 * Finds a table: a shipped script first, then the views of the organization, found once per
	 * connection. With withColumns, a view's columns are discovered on its first use. Without a
	 * source the organization's views are not looked for.
	 */
	public synchronized TableDefinition lookup(DataSource source, String name, boolean withColumns) {
		TableDefinition table = tables.get(name);
		if (table == null && (table = new ScriptStore(SCRIPTS, null).load(name + ".rsd")) != null)
			add(table);
		if (table == null && source != null && !viewsFound) {
			viewsFound = true;
			AzureDevOpsQueryExtractor extractor = new AzureDevOpsQueryExtractor();
			extractor.open(this, source, null, "Queries");
			extractor.read();
			for (TableDefinition view : extractor.views)
				add(view);
			table = tables.get(name);
		}
		if (table == null)
			throw new DataProviderException("Schema", "Table not found: " + name);
		if (withColumns && source != null && table.getColumnCount() == 0 && discovering.add(table.getName())) {
			try {
				WorkItemsTable generator = new WorkItemsTable();
				generator.schemaDiscovery = true;
				generator.open(this, source, null, table.getName());
				generator.read();
			} finally {
				discovering.remove(table.getName());
			}
		}
		return table;
	}

	/**
	 * A URL setting points every table at that address instead of its other:baseUrl.
	 */
	private void add(TableDefinition table) {
		if (!TextUtil.isEmpty(settings.get("URL")))
			table.setProperty("other:baseUrl", settings.get("URL").replaceAll("/+$", "") + "/");
		tables.putIfAbsent(table.getName(), table);
	}

	public boolean getBoolean(String name, boolean def) {
		return Utils.toBoolean(settings.get(name), def);
	}
}
