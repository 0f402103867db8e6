package GalnoVex;

// ExtendedCertificateOrCertificate ::= CHOICE {
//   certificate Certificate, extendedCertificate [0] IMPLICIT ExtendedCertificate }

class ExtendedCertificateOrCertificate extends Asn1Element
{
  public ExtendedCertificateOrCertificate()
  {
    this.tag = 48;
  }

  /**
   * Either choice is accepted (0x30 or 0xA0) and the tag found is kept for encoding.
   */
  @Override
  protected void checkTag() throws CryptoException
  {
    if (this.actualTag != 0xA0)
      super.checkTag();
    useActualTag();
  }
}
