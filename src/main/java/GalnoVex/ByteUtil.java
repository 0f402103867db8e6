/*
 * Copies length bytes starting at offset into a new array; if the range runs past the end of the
 * buffer, the copy is padded with zeros.
 */
package GalnoVex;

import java.util.Arrays;

class ByteUtil
{
  static byte[] copy(byte[] buffer, int offset, int length)
  {
    return Arrays.copyOfRange(buffer, offset, offset + length);
  }
}
