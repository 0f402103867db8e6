/*
 * Case-insensitive equality where null equals only null.
 */
package GalnoVex;

class TextCompare
{
    static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
