package GalnoVex;

/**
 * Algorithm OIDs by name: the EdDSA curves of RFC 8410.
 */
class AlgorithmIds
{
  static String forName(String name)
  {
    switch (name)
    {
      case "Ed25519":
        return "1.3.101.112";
      case "Ed448":
        return "1.3.101.113";
      default:
        throw new CryptoException("Unknown algorithm: " + name);
    }
  }
}
