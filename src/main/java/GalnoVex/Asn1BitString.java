package GalnoVex;

class Asn1BitString extends Asn1Element
{
  /**
   * Tag 3 is the universal ASN.1 BIT STRING tag.
   */
  public Asn1BitString()
  {
    this.tag = 3;
  }

  public Asn1BitString(byte[] content)
  {
    this.tag = 3;
    this.content = content;
  }
  
  @Override
  public void encode(Asn1Writer tokenBuffer) throws CryptoException
  {
    tokenBuffer.writeBitString(this.content, this.tag);
  }

  /**
   * Drops the first content byte, the count of unused bits, so content holds the bits as encode
   * takes them.
   */
  @Override
  protected void onComplete()
  {
    this.content = ByteUtil.copy(this.content, 1, this.content.length - 1);
  }
}
