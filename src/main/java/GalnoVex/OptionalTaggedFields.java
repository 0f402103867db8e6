/*
 * Encodes and decodes a SEQUENCE holding a version element followed by up to two optional elements
 * tagged 128 and 129, in that order. Decoding peeks at the next byte to decide whether each
 * optional element is present. Encoding writes whichever optional elements are set, then wraps the
 * content in this element's tag.
 */
package GalnoVex;

class OptionalTaggedFields extends Asn1Element {
   Asn1Element version;
   Asn1Element tag128;
   Asn1Element tag129;

   public OptionalTaggedFields() {
      this.version = new Asn1Element();
      this.tag = 0x30;
   }

   @Override
   public void encode(Asn1Writer enc) throws CryptoException {
      Asn1Writer valueBuffer = new Asn1Writer();
      this.version.encode(valueBuffer);
      if(this.tag128 != null) {
         // The tag is reset before encoding, so the element goes out as 128 whatever tag it was
         // given.
         this.tag128.setTag(128);
         this.tag128.encode(valueBuffer);
      }

      if(this.tag129 != null) {
         this.tag129.setTag(129);
         this.tag129.encode(valueBuffer);
      }

      valueBuffer.wrap(this.tag);
      enc.write(valueBuffer.toEncoded());
   }

   @Override
   protected int decodeContent(byte[] data, int index) {
      int decodeDataIndex = this.version.decodeAt(data, index);
      if(this.hasMore(data, decodeDataIndex) && this.readByte(data, decodeDataIndex) == 128) {
         this.tag128 = new Asn1Element();
         this.tag128.setTag(128);
         decodeDataIndex = this.tag128.decodeAt(data, decodeDataIndex);
      }

      if(this.hasMore(data, decodeDataIndex) && this.readByte(data, decodeDataIndex) == 129) {
         this.tag129 = new Asn1Element();
         this.tag129.setTag(129);
         decodeDataIndex = this.tag129.decodeAt(data, decodeDataIndex);
      }

      return this.decodeEnd(data, decodeDataIndex);
   }
}
