package GalnoVex;

/**
 * Converts a value to another form, e.g. a Blob to its binary stream.
 */
interface ValueConverter {
	Object convert(Object data, ConversionInfo info) throws Exception;

	/**
	 * Converts with nothing further told; a checked failure comes back as a ProviderException.
	 */
	default Object convert(Object data) {
		try {
			return convert(data, new ConversionInfo());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ProviderException(e);
		}
	}
}
