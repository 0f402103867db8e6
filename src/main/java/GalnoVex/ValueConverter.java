package GalnoVex;

/**
 * Converts a value to another form, e.g. a Blob to its binary stream.
 */
interface ValueConverter {
	Object convert(Object data, ConversionInfo info) throws Exception;
}
