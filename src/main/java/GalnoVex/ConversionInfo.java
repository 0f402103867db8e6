package GalnoVex;

/**
 * What a ValueConverter is told about a conversion; BlobStreamConverter needs nothing from it.
 */
class ConversionInfo {
}
