/*
 * Extends the record sink with put operations that address a field either by numeric index or by
 * name, for text, null, integer and binary values.
 */
package GalnoVex;

public interface DataRecordWriter extends RecordSink {
  void putString(int index, String text);

  void putText(int fieldId, String value);

  void putNull(int index);

  void putName(int index, String name);

  void putPair(String name, String value);

  void putInt(int index);

  void putBlock(int index, long blobPoint, int blobLength, byte[] value);

  void putBytes(String name, byte[] value);

  void putRecord(String type, String key, String keyType, byte[] value);
}
