package GalnoVex;

import java.sql.Blob;

/**
 * Converts a Blob value to its binary stream; other values are returned unchanged.
 */
class BlobStreamConverter implements ValueConverter {
	public BlobStreamConverter() {
		super();
	}

	@Override
	public Object convert(Object data, ConversionInfo info) throws Exception {
		// Null passes through.
		if (data == null) {
			return null;
		}
		
		try {
			if (!(data instanceof Blob)) {
				return data;
			}
			
			return ((Blob)data).getBinaryStream();
		} catch (Exception e) {
			// Failures while opening the stream are rethrown as DataException with the original
			// message.
			throw new DataException("Blob2BinaryStreamCast", e.getMessage());
		}
   	}
}
