package GalnoVex;

import java.util.ArrayList;
import java.util.List;

/**
 * SET OF: once decoded, the content is split into the elements that createElement makes.
 */
abstract class Asn1SetOf extends Asn1Element
{
  List<Asn1Element> elements = new ArrayList<>();

  protected abstract Asn1Element createElement();

  @Override
  protected void onComplete()
  {
    int offset = 0;
    while (offset < this.content.length)
    {
      Asn1Element element = createElement();
      offset = element.decodeAt(this.content, offset);
      if (!element.complete)
        throw new CryptoException(446, "Error decoding.");
      this.elements.add(element);
    }
  }
}
