package GalnoVex;

/**
 * The DER bytes of one or more complete elements, as an Asn1Writer gives them.
 */
class EncodedBytes
{
  final byte[] bytes;

  EncodedBytes(byte[] bytes)
  {
    this.bytes = bytes;
  }
}
