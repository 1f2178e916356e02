package org.renvivel.oca.fits;

import java.util.regex.Pattern;

/**
 * One header card, parsed from its 80-character card image into key, value, comment and type.
 * <ul>
 * <li>Key: the keyword name. A HIERARCH card gives the words of its name joined by dots, without
 * the HIERARCH prefix ("HIERARCH ESO DET DIT = 1" gives "ESO.DET.DIT").</li>
 * <li>Value: without quotes, and without the trailing blanks of a string; null for commentary
 * cards (COMMENT, HISTORY, blank keyword, any card without value indicator) and for undefined
 * values.</li>
 * <li>Comment: the text after the '/' that follows the value, or for commentary cards the text
 * after the keyword; trimmed; null when there is none.</li>
 * <li>Type: one of the TYPE_ constants. TYPE_STRING (3) marks a quoted string value.</li>
 * </ul>
 */
public class TypedHeaderCard {

  /** Commentary card, undefined value, or a value of no FITS type. */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_LOGICAL = 1;
  public static final int TYPE_INTEGER = 2;
  public static final int TYPE_STRING = 3;
  public static final int TYPE_REAL = 4;
  public static final int TYPE_COMPLEX = 5;

  private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
  private static final Pattern REAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([EeDd][+-]?\\d+)?");
  private static final Pattern COMPLEX = Pattern.compile("\\(.*,.*\\)");

  private final String d_cardImage;
  private String d_key;
  private String d_value;
  private String d_comment;
  private int d_type = TYPE_UNKNOWN;

  /**
   * @param cardImage the card image, normally 80 characters
   * @throws TypedHeaderCardException if a string value has no closing quote
   */
  public TypedHeaderCard(String cardImage) throws TypedHeaderCardException {
    d_cardImage = cardImage;
    String card = cardImage;
    d_key = (card.length() > 8 ? card.substring(0, 8) : card).trim();
    String field = null;
    if (d_key.equals("HIERARCH")) {
      int eq = card.indexOf('=', 8);
      if (eq > 0 && card.substring(8, eq).trim().length() > 0) {
        d_key = String.join(".", card.substring(8, eq).trim().split("\\s+"));
        field = card.substring(eq + 1);
      }
    } else if (card.length() > 8 && card.charAt(8) == '=' && (card.length() == 9 || card.charAt(9) == ' ')) {
      field = card.substring(9);
    }
    if (field == null) {
      d_comment = card.length() > 8 ? emptyToNull(card.substring(8).trim()) : null;
      return;
    }
    String rest;
    int i = 0;
    while (i < field.length() && field.charAt(i) == ' ') {
      i++;
    }
    if (i < field.length() && field.charAt(i) == '\'') {
      StringBuilder sb = new StringBuilder();
      int j = i + 1;
      while (true) {
        if (j >= field.length()) {
          throw new TypedHeaderCardException("unterminated string value in card [" + cardImage.trim() + "]");
        }
        char c = field.charAt(j);
        if (c == '\'') {
          if (j + 1 < field.length() && field.charAt(j + 1) == '\'') {
            j++;
          } else {
            break;
          }
        }
        sb.append(c);
        j++;
      }
      d_value = sb.toString().replaceAll("\\s+$", "");
      d_type = TYPE_STRING;
      rest = field.substring(j + 1);
    } else {
      int slash = field.indexOf('/');
      String value = (slash >= 0 ? field.substring(0, slash) : field).trim();
      rest = slash >= 0 ? field.substring(slash) : "";
      if (value.length() > 0) {
        d_value = value;
        if (value.equals("T") || value.equals("F")) {
          d_type = TYPE_LOGICAL;
        } else if (INTEGER.matcher(value).matches()) {
          d_type = TYPE_INTEGER;
        } else if (REAL.matcher(value).matches()) {
          d_type = TYPE_REAL;
        } else if (COMPLEX.matcher(value).matches()) {
          d_type = TYPE_COMPLEX;
        }
      }
    }
    int slash = rest.indexOf('/');
    if (slash >= 0) {
      d_comment = emptyToNull(rest.substring(slash + 1).trim());
    }
  }

  private static String emptyToNull(String s) {
    return s.length() == 0 ? null : s;
  }

  public String getKey() {
    return d_key;
  }

  public String getValue() {
    return d_value;
  }

  public String getComment() {
    return d_comment;
  }

  public int getType() {
    return d_type;
  }

  public String getCardImage() {
    return d_cardImage;
  }
}
