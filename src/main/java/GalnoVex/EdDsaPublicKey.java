package GalnoVex;

import java.security.PublicKey;
import java.security.spec.NamedParameterSpec;


/// <summary>
/// The EdDSA public key
/// </summary>
class EdDsaPublicKey implements PublicKey
{
  private byte[] keyBytes;

  /// <summary>
  /// EdDSA parameters used for this public key
  /// </summary>
  private NamedParameterSpec params;

  /// <summary>
  /// Constructor from encoded bytes
  /// </summary>
  /// <param name="keyBytes">encoded public key</param>
  /// <param name="params">curve/parameter spec</param>
  public EdDsaPublicKey(byte[] keyBytes, NamedParameterSpec params)
  {
    this.params = params;
    this.keyBytes = keyBytes;
  }

  /**
   * Size in bits of the raw key bytes, e.g. 32 bytes give 256; null bytes give 0.
   */
  public int getKeySize()
  {
    return keyBytes == null ? 0 : keyBytes.length * 8;
  }

  @Override
  public byte[] getEncoded()
  {
    // Wraps the raw key with the algorithm id looked up from the curve name, so params must not be
    // null.
    PublicKeyInfo pki = new PublicKeyInfo();
    pki.algorithm = AlgorithmIds.forName(params.getName());
    pki.publicKey = keyBytes;

    return pki.getBytes();
  }

  /// <summary>
  /// The parameter spec for this key
  /// </summary>
  public NamedParameterSpec getParams()
  {
    return params;
  }

  /// <summary>
  /// The key bytes
  /// </summary>
  public byte[] getKeyBytes()
  {
    return keyBytes;
  }

  /// <summary>
  /// Returns <code>EdDSA</code>
  /// </summary>
  @Override
  public String getAlgorithm()
  {
    return "EdDSA";
  }

  /// <summary>
  /// Empty String
  /// </summary>
  @Override
  public String getFormat()
  {
    return "";
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality compares only the key bytes; the curve parameters are ignored.
    if (!(obj instanceof EdDsaPublicKey))
    {
      return false;
    }

    EdDsaPublicKey pub = (EdDsaPublicKey) obj;
    return ArrayUtil.areEqual(getKeyBytes(), pub.getKeyBytes());
  }

  @Override
  public int hashCode()
  {
    return java.util.Arrays.hashCode(getKeyBytes());
  }
}
