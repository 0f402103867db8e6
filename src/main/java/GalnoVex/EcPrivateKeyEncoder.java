/*
 * Builds the DER bytes of an EC private key from an EcKey. The outer SEQUENCE holds version 0, an
 * AlgorithmIdentifier naming id-ecPublicKey and the key's curve OID, and the inner key structure
 * carried as an OCTET STRING.
 */
package GalnoVex;

class EcPrivateKeyEncoder extends Asn1Element {
   EcKey key;

   public EcPrivateKeyEncoder() {
      this.tag = 0x30;
   }

   // Writes a PKCS#8 PrivateKeyInfo that wraps an ECPrivateKey structure
   @Override
   public void encode(Asn1Writer enc) throws CryptoException {
      Asn1Writer algorithmIdentifier = new Asn1Writer();
      algorithmIdentifier.beginSequence();
      algorithmIdentifier.writeOid("1.2.840.10045.2.1");
      algorithmIdentifier.writeOid(this.key.getCurveOid());
      Asn1Writer keyData = new Asn1Writer();
      keyData.beginSequence();
      keyData.writeInteger(1);
      // Tag 4 is OCTET STRING; the inner structure is version 1 followed by the raw private key
      // bytes.
      keyData.writeValue(this.key.privateKey, 4);
      if(this.key.publicX != null && this.key.publicY != null && this.key.publicX.length > 0 && this.key.publicY.length > 0) {
         byte[] keyPoints = this.key.getPublicPoint(false);
         Asn1Writer keyDataBr = new Asn1Writer();
         // 161 is 0xA1, the context-specific constructed tag [1]. It holds the public point as a
         // BIT STRING (tag 3) and is written only when both coordinates are present and non-empty.
         keyDataBr.beginTagged(161);
         keyDataBr.writeBitString(keyPoints, 3);
         keyDataBr.endTagged();
         keyData.append(keyDataBr);
      }

      Asn1Writer keyInfo = new Asn1Writer();
      keyInfo.beginSequence();
      keyInfo.writeInteger(0);
      keyInfo.write(algorithmIdentifier.toEncoded());
      keyInfo.writeValue(keyData.toByteArray(), 4);
      enc.write(keyInfo.toEncoded());
   }
}
