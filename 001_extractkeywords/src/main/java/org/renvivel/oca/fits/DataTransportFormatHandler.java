package org.renvivel.oca.fits;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the headers of a data product, one header per HDU (index 0 is the primary
 * HDU). Subclasses read the card images of every header, without END, in their constructor; the
 * cards are parsed when asked for.
 */
public abstract class DataTransportFormatHandler {

  /** Path of the file read. */
  protected final String d_path;

  /** Card images of each HDU's header, END left out. */
  protected final List<List<String>> d_headers = new ArrayList<List<String>>();

  protected DataTransportFormatHandler(String path) {
    d_path = path;
  }

  /**
   * @return the number of HDUs: the primary one plus the extensions
   */
  public int getNumberOfHDUs() {
    return d_headers.size();
  }

  /**
   * @return every card of the HDU's header, in file order, END left out
   * @throws FileHandlerException if there is no such HDU
   * @throws TypedHeaderCardException if a card cannot be parsed
   */
  public TypedHeaderCard[] getFITSCards(int hdu) throws FileHandlerException, TypedHeaderCardException {
    if (hdu < 0 || hdu >= d_headers.size()) {
      throw new FileHandlerException("no HDU " + hdu + " in [" + d_path + "]");
    }
    List<String> images = d_headers.get(hdu);
    TypedHeaderCard[] cards = new TypedHeaderCard[images.size()];
    for (int i = 0; i < cards.length; i++) {
      cards[i] = new TypedHeaderCard(images.get(i));
    }
    return cards;
  }

  /**
   * @return for each key, in key order, the first card of the HDU with that key
   * @throws FileHandlerException if there is no such HDU or a key is not found
   * @throws TypedHeaderCardException if a card cannot be parsed
   */
  public TypedHeaderCard[] getFITSCards(int hdu, String[] keys) throws FileHandlerException, TypedHeaderCardException {
    TypedHeaderCard[] cards = getFITSCards(hdu);
    TypedHeaderCard[] found = new TypedHeaderCard[keys.length];
    for (int k = 0; k < keys.length; k++) {
      for (TypedHeaderCard card : cards) {
        if (card.getKey().equals(keys[k])) {
          found[k] = card;
          break;
        }
      }
      if (found[k] == null) {
        throw new FileHandlerException("keyword " + keys[k] + " not found in HDU " + hdu + " of [" + d_path + "]");
      }
    }
    return found;
  }

  /**
   * @return true if the card image is the END card
   */
  protected static boolean isEndCard(String image) {
    return image.startsWith("END") && image.substring(3).trim().length() == 0;
  }
}
