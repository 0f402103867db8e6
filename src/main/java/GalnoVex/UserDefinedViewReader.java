/*
 * Loads named queries from an XML file by handling parse events, then lets callers step through
 * them. load holds a shared lock while it builds a parser with this object as the event handler,
 * clears all state and parses the source. Each element that closes at depth 2 becomes one entry.
 * Its element name is the view name, and the text of a query child at depth 3 is its query. After
 * load, next moves a cursor through the entries, and getName and getQuery read the entry under it.
 */
package GalnoVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the view names and their queries from a user-defined view file.
 */
class UserDefinedViewReader extends FileReaderBase implements XmlEventHandler, XmlDataSink {
	/**
	 * Construct a UserDefinedViewReader
	 * 
	 * @param s String Url or FileName
	 * @param info cursor information
	 */
	public UserDefinedViewReader(String s, CursorInfo info) {
		super(s, info);
		source = s;
	}
	
	/**
	 * Parses the file and collects the view names and queries.
	 * 
	 * @throws Exception if the file cannot be read
	 */
	public void load() throws Exception {
		SharedLock lock = getLock();
		try {
			lock.lock(); 
			
			if (parser == null) {
				parser = new XmlEventParser(this);
				parser.setOption("StringProcessingOptions=3");
			}
			
			// Clearing state here lets load be called again, with fresh lists and the cursor
			// before the first entry.
			currentIndex = -1;
			queryCount = 0;
			nestingLevel = 0;
			names = new ArrayList<>();
			values = new ArrayList<>();
			
			try {
				parser.setInputFile(source);
				parser.parse();
			} catch (Exception e) {
				// Any read or parse failure surfaces as this single error.
				throw Errors.error("UserDefinedViewReader", "Unable to read from the file."); //$NON-NLS-1$
			} finally {
				// The parser is closed and cleared on every path, so each load builds a new one.
				if (parser != null) {
					parser.close();
					parser = null;
				}
			}
			
			// next walks only as far as queryCount, which is fixed here after parsing completes.
			queryCount = names.size();
		} finally {
			lock.unlock();
		}
	}

	public boolean next() {
		if (names == null)
			return false;
		
		// The cursor starts at -1, so with two entries next returns true, true, then false.
		if (currentIndex < queryCount - 1) {
			currentIndex++;
			return true;
		}
		
		return false;
	}
	
	public String getName() {
		if (names == null)
			return null;
		
		// Call only after next has returned true; at index -1 the list access throws.
		return names.get(currentIndex);
	}
	
	public String getQuery() {
		if (values == null)
			return null;
		
		return values.get(currentIndex);
	}

	@Override
	public void onRawData(char[] ch, int start, int length)  {
		if (parser != null) {
			parser.feed(ch, start, length);
		}
	}

	@Override
	public void onStartElement(String namespaceURI) { 
		// Depth counts open elements: the root is 1, each view element 2, and its children 3.
		nestingLevel++; 
		text.setLength(0); 
	} 

	@Override
	public void onComment(String data) {}

	@Override
	public void onText(String data) { 
		// Only text inside depth-3 elements is collected, and each start tag clears it, so the
		// query holds the text of its own element.
		if (nestingLevel == 3) { 
			text.append(data); 
		} 
	} 

	@Override
	public void onEndElement(String name) {
		switch (nestingLevel) {
			case 2:
				// Closing a view element stores its name with the query seen inside it, or null if
				// it had no query child. The query is then cleared for the next view.
				addEntry(name, currentQuery);
				currentQuery = null;
				break;
			case 3:
				if (TextUtil.textEquals("query", name)) { 
					currentQuery = text.toString(); 
					text.setLength(0); 
				} 
				break;
		}
		// Decrementing after the switch lets the switch see the depth of the element that is
		// closing.
		nestingLevel--; 
	} 

	@Override
	public void onError(int lineNo, String errorMessage) {}

	@Override
	public void onStartDocument() {}
	@Override
	public void onEndDocument() {}
	@Override
	public void onInstruction(String piName) {} 

	private void addEntry(String name, String query) {
		names.add(name); 
		values.add(query);
	}

	private StringBuilder text = new StringBuilder(); 
	private int nestingLevel = 0; 
	private String currentQuery; 
	
	private int currentIndex = -1;
	private int queryCount = 0;
	
	private XmlEventParser parser;
	private List<String> names;
	private List<String> values;
}
