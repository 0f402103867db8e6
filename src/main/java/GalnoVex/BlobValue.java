package GalnoVex;

/**
 * A binary value kept in a ColumnRow slot (ColumnRowAccessor.setBlob); nothing reads it back.
 */
class BlobValue {
}
