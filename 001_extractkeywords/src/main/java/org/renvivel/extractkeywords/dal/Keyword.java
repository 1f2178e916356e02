/*
 * Turns one typed header card into a row record. fromCard copies the key, value and comment, and
 * uses evalType to classify the value with one letter. Numeric types also get a BigDecimal, and
 * date types get a Timestamp. The caller sets the id, prefix, time and indexes afterwards through
 * the setters. toString renders every field as one tab-separated line, the row format both writers
 * emit.
 */
package org.renvivel.extractkeywords.dal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.oca.fits.TypedHeaderCard;

public class Keyword {
  
  private String            d_dpId;
  private String            d_dpPrefix;
  private Timestamp         d_dpTime;
  private int               d_dpIdVersion         = 0;
  private String            d_name;
  private String            d_value;
  private Timestamp         d_valueDateTime;
  private BigDecimal        d_valueNumeric;
  private String            d_comment;
  private String            d_type;
  private int               d_index;
  private int               d_extensionIndex;
  private Timestamp         d_ingestionDate;
  private Timestamp         d_lastModificationDate;


  /**
   * With 15 integer and 15 decimal digits, nonzero magnitudes above 10^15 or below 10^-15 are
   * typed R. Fractions needing more than 15 decimals are typed P.
   */
  private final static int NUMERIC_TOTAL_DIGITS = 30;

  private final static int NUMERIC_DECIMAL_DIGITS = 15;
                                                      
  
  private final static int NUMERIC_INTEGER_DIGITS =
      NUMERIC_TOTAL_DIGITS -
          NUMERIC_DECIMAL_DIGITS;

  private static final double NUMERIC_MAX_VALUE =
      Math.pow(10, NUMERIC_INTEGER_DIGITS);

  private static final double            NUMERIC_MIN_VALUE =
      Math.pow(10, -NUMERIC_DECIMAL_DIGITS);

  /**
   * Values are compared in upper case, so NaN and Infinity, which Double.parseDouble would accept,
   * are typed as text.
   */
  public static List<String> RESERVED_KEYWORDS = new ArrayList<String>();
  
  static {
    RESERVED_KEYWORDS.add("INFINITY");
    RESERVED_KEYWORDS.add("INF");
    RESERVED_KEYWORDS.add("NAN");    
  }
  
  public static Keyword fromCard(TypedHeaderCard card) throws ParseException {
    Keyword retValue = new Keyword();
    String value = card.getValue();

    // For example, the key A.B.C is stored as A B C.
    retValue.setName(card.getKey().replace(".", " ")); // Replace '.' in keywords
    retValue.setValue(value);
    retValue.setComment(card.getComment());
     // Determine the type for this keyword
    char type = evalType(card);
    retValue.setType(String.valueOf(type));
    
    if (value != null) {
      // These letters keep only the string value; every other type gets a parsed BigDecimal below.
      if (type == 'C' || type == 'B' || type == 'D' || type == 'T' || type == 'R') {
        // Some special handling needs to be done here
        if (type == 'T') {
          try {
            // Values are reshaped for Timestamp.valueOf. 2010-05-01 becomes 2010-05-01 00:00:00,
            // and 2010-05-01T12:34:56.123456 is cut to 23 characters as 2010-05-01 12:34:56.123.
            String dateString = value.replace('T', ' ');
            if(dateString.length() == 10) {
               dateString += " 00:00:00";
            }
            // Remove trailing characters
            dateString = dateString.substring(0, Math.min(dateString.length(), 23));
            retValue.setValueDateTime(Timestamp.valueOf(dateString));
          } catch (IllegalArgumentException e) {
            System.out.println(value.length());
            throw new ParseException("Unable to convert value to date: " + value, 0);
          }
        }
      } else {
        // BigDecimal.valueOf uses the double's shortest decimal form. For P the scale is forced to
        // 15 places: 0.12345678901234567 rounds half-up to 0.123456789012346.
        double numVal = Double.parseDouble(value);
        BigDecimal numeric = BigDecimal.valueOf(numVal);
        if (type == 'P') {
          numeric = numeric.setScale(NUMERIC_DECIMAL_DIGITS, RoundingMode.HALF_UP);
        }
        retValue.setValueNumeric(numeric);
      }
    }
    
    return retValue;
  }
  
  /**
   * A null value, a string-typed card or a reserved word gives C. Otherwise out-of-range
   * magnitudes give R. Without a dot, 42 is U, 300 is S, -40000 is I, and 10000000000, beyond int
   * range, is L. With a dot the type is F unless decimals minus exponent exceed 15. So 1.5E3
   * (1-3=-2) is F, while 1.23456789012345678 (17 decimals) is P. Unparseable T or F gives B, and
   * anything else C.
   */
  private static char evalType(TypedHeaderCard card) throws ParseException {
    String value =  card.getValue();
    if(value == null) {
       return 'C';
    }
    char type = ' ';

    if (card.getType() == TypedHeaderCard.TYPE_STRING) {
      type = 'C';
    }
    if (type != 'C' && !RESERVED_KEYWORDS.contains(value.toUpperCase())) {
      try {

        double doubleVal = Double.parseDouble(value);
        if (doubleVal != 0 && (Math.abs(doubleVal) > NUMERIC_MAX_VALUE || Math.abs(doubleVal) < NUMERIC_MIN_VALUE)) {
          type = 'R';
        } 

        int dotPos = value.indexOf('.');
        if (dotPos == -1 && type != 'R') {
          // Did not find a dot, this can be an 8, 16, 32 bit integer
          try {
            int intVal = Integer.parseInt(value);
            // 0..255 is U. Any other value from -32768 to 65535 is S. The rest is I.
            if (intVal < 256 && intVal >= 0) {
              type = 'U';
            } else if (intVal < 65536 && intVal >= -32768) {
              type = 'S';
            } else {
              type = 'I';
            } 
          } catch (NumberFormatException e) {
           type = 'L';
          }        
        } else if (type != 'R') {
          // This is a float or a double, since a dot in the string was found
          int expPos = value.toUpperCase().indexOf('E');
          if (expPos == -1)
            expPos = value.toUpperCase().indexOf('D');
          if (expPos == -1)
            expPos = value.length();
          if (dotPos >= 0) {
            // float
            type = 'F';
            
            int decDigits = (expPos - dotPos - 1);
            int expVal = 0;
            if (expPos != value.length()) {
              expVal = Integer.valueOf(value.substring(expPos + 1).replace("+", ""));
            }
            if ((decDigits - expVal) > NUMERIC_DECIMAL_DIGITS) {
              type = 'P';
            }
          }
        }
      } catch(NumberFormatException e) {
        // Check if is B
        if(value.equals("T") || value.equals("F")) {
          type = 'B';
        } else {
          type = 'C';
        }
      }
    } else { 
      // Card type is unrecognized or value is a reserved keyword
      type = 'C';
    }

    // We have a string, check if it is an ISO 8601 date Time
    if(type == 'C') { 
      // Accepts a date alone, or a date plus a T or space and a time with an optional fraction.
      // 2010-05-01 and 2010-05-01 12:34:56.7 both become T.
      Pattern pattern = Pattern.compile( "(\\d{4}-\\d{2}-\\d{2})([T ]\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?)?" );
      Matcher matcher = pattern.matcher( value );
      if( matcher.matches()) {
        type = 'T';
      }
    } else if(type == ' ') {
      throw new ParseException("Unable to determine type for keyword " + card.getKey(), 0);
    }

    return type;
  }
  
  public String getDpId() {
    return d_dpId;
  }

  public void setDpId(String dpId) {
    this.d_dpId = dpId;
  }

  public String getDpPrefix() {
    return d_dpPrefix;
  }

  public void setDpPrefix(String dpPrefix) {
    this.d_dpPrefix = dpPrefix;
  }

  public Timestamp getDpTime() {
    return d_dpTime;
  }

  public void setDpTime(Timestamp dpTime) {
    this.d_dpTime = dpTime;
  }

  public int getDpIdVersion() {
    return d_dpIdVersion;
  }

  public void setDpIdVersion(int dpIdVersion) {
    this.d_dpIdVersion = dpIdVersion;
  }

  public String getName() {
    return d_name;
  }

  public void setName(String name) {
    this.d_name = name;
  }

  public String getValue() {
    return d_value;
  }

  public void setValue(String value) {
    this.d_value = value;
  }

  public Timestamp getValueDateTime() {
    return d_valueDateTime;
  }

  public void setValueDateTime(Timestamp valueDateTime) {
    this.d_valueDateTime = valueDateTime;
  }

  public BigDecimal getValueNumeric() {
    return d_valueNumeric;
  }

  public void setValueNumeric(BigDecimal valueNumeric) {
    this.d_valueNumeric = valueNumeric;
  }

  public String getComment() {
    return d_comment;
  }

  public void setComment(String comment) {
    this.d_comment = comment;
  }

  public String getType() {
    return d_type;
  }

  public void setType(String type) {
    this.d_type = type;
  }

  public int getIndex() {
    return d_index;
  }

  public void setIndex(int index) {
    this.d_index = index;
  }

  public int getExtensionIndex() {
    return d_extensionIndex;
  }

  public void setExtensionIndex(int extensionIndex) {
    this.d_extensionIndex = extensionIndex;
  }
  
  @Override
  public String toString() {
    // dpTime uses this month-name pattern, while valueDateTime prints through Timestamp.toString.
    // Each of the 12 columns, the last included, ends with a tab.
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss:SSSa");
    // Unset fields are left empty.
    String res =blank(d_dpId)+"\t"+blank(d_dpPrefix)+"\t"+(d_dpTime == null ? "" : sdf.format(d_dpTime))+"\t"+d_dpIdVersion+"\t";
    res += blank(d_name)+"\t"+blank(d_valueDateTime)+"\t"+blank(d_valueNumeric)+"\t"+blank(d_value)+"\t";
    res += blank(d_comment)+"\t"+blank(d_type)+"\t"+d_index+"\t"+d_extensionIndex+"\t";
    return res;
  }

  private static String blank(Object field) {
    return field == null ? "" : field.toString();
  }
  
}
