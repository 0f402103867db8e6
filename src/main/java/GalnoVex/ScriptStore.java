package GalnoVex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The table scripts shipped as resources at a location such as GalnoVex/tables/, listed in its
 * file "index". A script is plain text: name=value lines give the table's properties (info:title,
 * other:get, ...); a [Name] line starts a column, whose lines give its properties (type, key,
 * readonly, other:internalname, ...).
 */
public class ScriptStore {
	private final String location;
	private final ClassLoader loader;

	/**
	 * A null loader reads the resources with this class's own loader.
	 */
	public ScriptStore(String location, ClassLoader loader) {
		this.location = location;
		this.loader = loader == null ? ScriptStore.class.getClassLoader() : loader;
	}

	/**
	 * The store lists its files itself.
	 */
	public ScriptStore getDirectory() {
		return this;
	}

	public String[] listFiles() {
		return getContent("index").trim().split("\\s+");
	}

	/**
	 * The text of a file, or null when there is none.
	 */
	public String getContent(String fileName) {
		try (InputStream in = loader.getResourceAsStream(location + fileName)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new DataProviderException("ScriptStore", "Unable to read " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * One row of the table's properties, then one row a column, its name under "name".
	 */
	public List<Row> parse(String content) {
		List<Row> rows = new ArrayList<>();
		rows.add(new Row());
		for (String line : content.split("\\R")) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				rows.add(new Row());
				rows.get(rows.size() - 1).set("name", line.substring(1, line.length() - 1));
			} else if (line.indexOf('=') > 0) {
				rows.get(rows.size() - 1).set(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		return rows;
	}

	/**
	 * The table a script declares, or null when there is no such file.
	 */
	public TableDefinition load(String fileName) {
		String content = getContent(fileName);
		if (content == null)
			return null;
		List<Row> rows = parse(content);
		TableDefinition table = new TableDefinition(rows.get(0).get("info:title"));
		for (String name : rows.get(0).getNames())
			table.setProperty(name, rows.get(0).get(name));
		table.setDescription(rows.get(0).get("info:description"));
		for (Row row : rows.subList(1, rows.size())) {
			ColumnDefinition column = new ColumnDefinition(TextHelper.toBoolean(row.get("key"), false), row.get("name"),
					row.get("type"), TextHelper.defaultIfEmpty(row.get("other:internalname"), row.get("name")),
					TextHelper.toBoolean(row.get("readonly"), false), row.get("other:filtername"), row.get("description"));
			for (String name : row.getNames())
				column.setProperty(name, row.get(name));
			table.addColumn(column);
		}
		return table;
	}
}
