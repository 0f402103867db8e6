package GalnoVex;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;

/**
 * An EC key on a named curve (any name the JDK knows, e.g. "secp256r1"): the private value and the
 * public point's coordinates as unsigned big-endian bytes, each as long as the curve's field.
 */
class EcKey {
   String curve;
   byte[] privateKey;
   byte[] publicX;
   byte[] publicY;

   public EcKey(String curve, byte[] privateKey, byte[] publicX, byte[] publicY) {
      this.curve = curve;
      this.privateKey = privateKey;
      this.publicX = publicX;
      this.publicY = publicY;
   }

   public String getCurveOid() {
      try {
         AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
         params.init(new ECGenParameterSpec(this.curve));
         // The JDK names a known curve by its OID here.
         return params.getParameterSpec(ECGenParameterSpec.class).getName();
      } catch (GeneralSecurityException e) {
         throw new CryptoException(e.getMessage());
      }
   }

   // SEC 1 point: 04 X Y, or compressed 02/03 (by the parity of Y) X.
   public byte[] getPublicPoint(boolean compressed) {
      byte[] point = new byte[1 + this.publicX.length + (compressed ? 0 : this.publicY.length)];
      point[0] = (byte) (compressed ? 2 + (this.publicY[this.publicY.length - 1] & 1) : 4);
      System.arraycopy(this.publicX, 0, point, 1, this.publicX.length);
      if(!compressed) {
         System.arraycopy(this.publicY, 0, point, 1 + this.publicX.length, this.publicY.length);
      }
      return point;
   }
}
