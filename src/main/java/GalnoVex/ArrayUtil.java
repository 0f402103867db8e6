/*
 * Compares two byte arrays by length and content through Arrays.equals; two nulls count as equal.
 */
package GalnoVex;

import java.util.Arrays;

class ArrayUtil
{
  static boolean areEqual(byte[] a, byte[] b)
  {
    return Arrays.equals(a, b);
  }
}
