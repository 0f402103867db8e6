package GalnoVex;

/**
 * Receives the events of an XML document in order.
 */
interface XmlEventHandler {
	void onStartDocument();

	void onStartElement(String name);

	void onText(String data);

	void onEndElement(String name);

	void onComment(String data);

	void onInstruction(String piName);

	void onError(int lineNo, String errorMessage);

	void onEndDocument();
}
