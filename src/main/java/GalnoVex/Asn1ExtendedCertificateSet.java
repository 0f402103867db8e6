/*
 * Encodes a SET OF ExtendedCertificateOrCertificate under tag 49, and each decoded member is
 * created as that type.
 */
package GalnoVex;

// ExtendedCertificatesAndCertificates  ::=  SET OF ExtendedCertificateOrCertificate

class Asn1ExtendedCertificateSet extends Asn1SetOf
{
  public Asn1ExtendedCertificateSet()
  {
    this.tag = 49;
  }

  @Override
  public void encode(Asn1Writer tokenBuffer) throws CryptoException
  {
    Asn1Writer valueBuffer = new Asn1Writer();

    for (int i = 0; i < this.elements.size(); i++)
    {
      if (!(this.elements.get(i) instanceof Asn1Element))
        throw new CryptoException(222, "Type validation error in ExtendedCertificatesAndCertificates.");

      ((ExtendedCertificateOrCertificate) this.elements.get(i)).encode(valueBuffer);
    }

    // Members are first written into their own buffer so the wrapper can prefix the SET header
    // with the total length.
    valueBuffer.wrap(this.tag);

    tokenBuffer.write(valueBuffer.toEncoded());
  }

  @Override
  protected Asn1Element createElement()
  {
    return new ExtendedCertificateOrCertificate();
  }
}
