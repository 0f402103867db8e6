package GalnoVex;

/**
 * Receives the raw text of a document as it is read, and feeds the parser what it is to parse.
 */
interface XmlDataSink {
	void onRawData(char[] ch, int start, int length);
}
