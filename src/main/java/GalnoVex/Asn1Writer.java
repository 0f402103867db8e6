package GalnoVex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * DER encoder. Elements are appended in order; a constructed element opened by beginSequence or
 * beginTagged gets its header when endTagged closes it, or when the bytes are taken.
 */
class Asn1Writer
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  // Start offset and tag of each open constructed element, innermost first.
  private final Deque<int[]> open = new ArrayDeque<>();

  public void writeValue(byte[] content, int tag)
  {
    out.write(tag);
    int length = content.length;
    if (length < 128)
      out.write(length);
    else
    {
      // Long form: 0x80 plus the count of big-endian length bytes that follow.
      int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
      out.write(0x80 | count);
      for (int i = count - 1; i >= 0; i--)
        out.write(length >>> (8 * i));
    }
    out.writeBytes(content);
  }

  public void writeBitString(byte[] bits, int tag)
  {
    // The first content byte counts the unused bits of the last byte: none here.
    byte[] content = new byte[bits.length + 1];
    System.arraycopy(bits, 0, content, 1, bits.length);
    writeValue(content, tag);
  }

  public void writeInteger(int value)
  {
    writeValue(BigInteger.valueOf(value).toByteArray(), 2);
  }

  public void writeOid(String oid)
  {
    try
    {
      out.writeBytes(new Oid(oid).getDER());
    }
    catch (GSSException e)
    {
      throw new CryptoException(e.getMessage());
    }
  }

  public void write(byte[] encoded)
  {
    out.writeBytes(encoded);
  }

  public void write(EncodedBytes element)
  {
    write(element.bytes);
  }

  public void append(Asn1Writer other)
  {
    write(other.toByteArray());
  }

  public void beginSequence()
  {
    beginTagged(0x30);
  }

  public void beginTagged(int tag)
  {
    open.push(new int[] { out.size(), tag });
  }

  public void endTagged()
  {
    int[] element = open.pop();
    close(element[0], element[1]);
  }

  /**
   * Makes everything written so far the content of one element with the given tag.
   */
  public void wrap(int tag)
  {
    close(0, tag);
  }

  private void close(int start, int tag)
  {
    byte[] all = out.toByteArray();
    out.reset();
    out.write(all, 0, start);
    writeValue(Arrays.copyOfRange(all, start, all.length), tag);
  }

  public EncodedBytes toEncoded()
  {
    while (!open.isEmpty())
      endTagged();
    return new EncodedBytes(out.toByteArray());
  }

  public byte[] toByteArray()
  {
    return toEncoded().bytes;
  }
}
