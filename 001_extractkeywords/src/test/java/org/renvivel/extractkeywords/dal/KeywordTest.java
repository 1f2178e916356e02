package org.renvivel.extractkeywords.dal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.oca.fits.TypedHeaderCard;

/**
 * Keyword typing: a value with more than 15 decimals is typed P and rounded to 15 decimals.
 */
public class KeywordTest {

  @Test
  public void typePValueKeepsItsIntegerPart() throws Exception {
    Keyword kw = Keyword.fromCard(new TypedHeaderCard("BIG     = 12345.1234567890123456789 / x"));
    assertEquals("P", kw.getType());
    assertEquals("12345.123456789011000", kw.getValueNumeric().toPlainString());
    kw = Keyword.fromCard(new TypedHeaderCard("SMALL   = 0.1234567890123456789"));
    assertEquals("0.123456789012346", kw.getValueNumeric().toPlainString());
  }
}
