package GalnoVex;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING },
 * the algorithm identifier holding only its OID (EdDSA keys take no parameters).
 */
class PublicKeyInfo extends Asn1Element
{
  String algorithm;
  byte[] publicKey;

  public PublicKeyInfo()
  {
    this.tag = 0x30;
  }

  @Override
  public void encode(Asn1Writer tokenBuffer) throws CryptoException
  {
    Asn1Writer info = new Asn1Writer();
    info.beginSequence();
    info.writeOid(algorithm);
    info.endTagged();
    info.writeBitString(publicKey, 3);
    info.wrap(this.tag);
    tokenBuffer.write(info.toEncoded());
  }
}
