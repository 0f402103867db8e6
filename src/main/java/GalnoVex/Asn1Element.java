/*
 * Reads and writes one ASN.1 tag-length-value element with a single-byte tag. Decoding is
 * incremental: decodeAt may be called again on a longer buffer, and the fields lengthKnown,
 * complete, contentLength and the saved offsets carry progress from the header stage to the
 * content stage. When the content has been read, complete is set and the onComplete hook lets
 * subclasses reshape content. Encoding hands content and tag to an Asn1Writer, and getEncodedValue
 * and getBytes run encode into a fresh writer.
 */
package GalnoVex;

class Asn1Element
{
  int tag = 5; // NULL
  byte[] content = new byte[0];
  /**
   * When true, the decoded tag must match tag (see checkTag); checkValue is only stored and read
   * here.
   */
  boolean checkType = true;
  boolean checkValue = true;

  // Keeping offsets
  int headerLength = 0;
  /**
   * Raw tag byte from the input, including the constructed bit 0x20.
   */
  int actualTag = 0;
  int contentLength = 0;
  boolean indefinite = false;
  boolean lengthKnown = false;
  boolean complete = false;

  private int offset = 0;
  private int contentOffset = 0;

  public void setTag(int value)
  {
    this.tag = value;
  }

  public void setCheckType(boolean value)
  {
    checkType = value;
  }

  public void setCheckValue(boolean value)
  {
    checkValue = value;
  }

  public boolean getCheckValue()
  {
    return checkValue;
  }

  public void encode(Asn1Writer tokenBuffer) throws CryptoException
  {
    tokenBuffer.writeValue(content, tag);
  }

  public void decode(byte[] buffer) throws CryptoException
  {
    // A single pass over the whole buffer; an element cut short leaves complete false and raises
    // 447.
    decodeAt(buffer, 0);

    if (!complete)
      throw new CryptoException(447, "No more data.");
  }

  public int decodeAt(byte[] buffer, int offset) throws CryptoException
  {
    // Calling again after completion consumes nothing, so the call is idempotent.
    if (complete)
      return offset;

    if (!lengthKnown)
    {
      // Start of this element, which hasMore uses to find where the content ends.
      this.offset = offset;

      offset = decodeHeader(buffer, offset);
      // Fewer than two bytes, or length bytes not all present: the header is retried on the next
      // call.
      if (!lengthKnown)
        return offset;

      // A definite zero length, e.g. NULL as 05 00, finishes right after the header.
      if (!indefinite && contentLength == 0)
      {
        if (this.checkType)
          checkTag();
        complete = true;
        onComplete();
        return offset;
      }

      if (this.checkType)
        checkTag();
    }

    // Once lengthKnown is set, the header is skipped, so the next call must pass the offset
    // returned here, which points at the content.
    int at = decodeContent(buffer, offset);

    if (complete)
      onComplete();

    return at;
  }

  protected int decodeContent(byte[] buffer, int offset)
  {
    if (indefinite)
    {
      throw new CryptoException(702, "Not implemented.");
    }
    else
    {
      if (!lengthKnown)
        return offset;

      // Content not all present yet: nothing is consumed and lengthKnown stays true.
      if (offset + contentLength > buffer.length)
        return offset;

      this.content = ByteUtil.copy(buffer, offset, contentLength);
      offset += contentLength;
      complete = true;

      return decodeEnd(buffer, offset);
    }
  }

  protected void onComplete()
  {
  }

  public int decodeHeader(byte[] buffer, int offset)
  {
    int relOffset = 0;

    if (buffer.length - offset < 2)
      return offset;

    actualTag = readByte(buffer, offset++);
    relOffset++;

    // Tags whose low five bits are all set would use the multi-byte tag form, which this reader
    // rejects.
    if ((actualTag & 31) == 31)
      throw new CryptoException(305, "Unsupported version.");

    int length = readByte(buffer, offset++);
    relOffset++;

    // A header of tag 0 and length 0, ignoring bit 0x20, is the end-of-contents pair; it marks the
    // element complete without setting lengthKnown.
    complete = ((actualTag & ~0x20) == 0) && ((length & ~0x20) == 0); // possible end
    if (complete)
      return offset;

    if ((length & 0x80) > 0)
    {
      // Long form: the low seven bits count the length bytes, e.g. 82 01 00 gives two bytes and
      // contentLength 256; a count of 0 means indefinite length.
      byte len = (byte) (length & ~0x80);
      indefinite = len == 0;

      if (indefinite)
      {
        lengthKnown = true;
        return offset;
      }
      else if (len > 4)
      {
        throw new CryptoException(446, "Error decoding.");
      }

      contentLength = 0;
      
      if (offset + len > buffer.length) 
      {
        // Step back over the tag and first length byte so a retry reads the header from its start.
        offset -= 2;
        return offset;  //Invalid data
      }
      
      for (int i = 0; i < len ; i++)
      {
        contentLength = (contentLength << 8) | readByte(buffer, offset++);
        relOffset++;
      }

      // Four length bytes with the top bit set overflow the int into a negative value.
      if (contentLength < 0)
        throw new CryptoException(446, "Error decoding.");
    }
    else
    {
      contentLength = length;
    }

    lengthKnown = true;
    headerLength = relOffset;
    return offset;
  }

  protected int readByte(byte[] buffer, int offset)
  {
    return (((int) buffer[offset]) & 0xFF);
  }

  public byte[] getBytes()
  {
    return getEncodedValue().bytes;
  }

  public EncodedBytes getEncodedValue() throws CryptoException
  {
    Asn1Writer contentBuffer = new Asn1Writer();
    this.encode(contentBuffer);

    return contentBuffer.toEncoded();
  }

  protected void checkTag() throws CryptoException
  {
    // Bit 0x20 is masked on both sides, so primitive and constructed forms of one tag match.
    if ((actualTag & ~0x20) != (tag & ~0x20))
      throw new CryptoException(222, "ASN type mismatch. Expected: " + tag + " Found: " + actualTag);
  }

  public void useActualTag()
  {
    // Lets encode write back the tag actually read rather than the expected one.
    this.tag = actualTag;
  }

  public int decodeEnd(byte[] buffer, int offset)
  {
    if (indefinite)
    {
      // With indefinite length, the element completes only once the two zero end bytes are
      // present.
      if (offset + 1 >= buffer.length)
        return offset;

      // zero bytes
      if ((readByte(buffer, offset) != 0) ||
          (readByte(buffer, offset + 1) != 0))
        throw new CryptoException(446, "Error decoding.");

      offset += 2;
    }

    complete = true;

    contentOffset = offset;
    return offset;
  }

  public boolean hasMore(byte[] buffer, int offset)
  {
    if (indefinite)
      return ((offset + 1 < buffer.length) && ((buffer[offset] & 0xff) == 0) &&
              ((buffer[offset + 1] & 0xff) == 0));
    else
      return offset < this.offset + headerLength + contentLength;
  }
}
