package GalnoVex;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Parses an XML file with the JDK's SAX parser and hands its events to a handler. The file is
 * read in chunks; a handler that is an XmlDataSink gets each chunk and feeds the parser, others
 * have every chunk fed. StringProcessingOptions=1 trims the text of each text event, 2 drops text
 * events that are empty after trimming, 3 does both.
 */
class XmlEventParser {
	private final XmlEventHandler handler;
	private final StringBuilder content = new StringBuilder();
	private String inputFile;
	private int stringProcessing;

	XmlEventParser(XmlEventHandler handler) {
		this.handler = handler;
	}

	void setOption(String option) {
		String[] pair = option.split("=", 2);
		if (pair[0].trim().equalsIgnoreCase("StringProcessingOptions"))
			stringProcessing = Integer.parseInt(pair[1].trim());
	}

	void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	void feed(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}

	void parse() throws Exception {
		try (Reader in = Files.newBufferedReader(Path.of(inputFile), StandardCharsets.UTF_8)) {
			char[] chunk = new char[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				if (handler instanceof XmlDataSink)
					((XmlDataSink) handler).onRawData(chunk, 0, n);
				else
					feed(chunk, 0, n);
			}
		}
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(content.toString())), new DefaultHandler2() {
			@Override
			public void startDocument() {
				handler.onStartDocument();
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				handler.onStartElement(qName);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				String text = new String(ch, start, length);
				if ((stringProcessing & 1) != 0)
					text = text.trim();
				if ((stringProcessing & 2) == 0 || !text.trim().isEmpty())
					handler.onText(text);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				handler.onEndElement(qName);
			}

			@Override
			public void comment(char[] ch, int start, int length) {
				handler.onComment(new String(ch, start, length));
			}

			@Override
			public void processingInstruction(String target, String data) {
				handler.onInstruction(target);
			}

			@Override
			public void fatalError(SAXParseException e) throws SAXParseException {
				handler.onError(e.getLineNumber(), e.getMessage());
				throw e;
			}

			@Override
			public void endDocument() {
				handler.onEndDocument();
			}
		});
	}

	void close() {
		content.setLength(0);
	}
}
