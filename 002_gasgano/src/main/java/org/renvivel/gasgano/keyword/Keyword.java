package org.renvivel.gasgano.keyword;

import java.io.Serializable;

import org.renvivel.dfs.util.KeywordToken;

/**
 * Represents a keyword in a FITS Header
 */
public class Keyword implements Serializable {

  /**
   * Changing this value stops previously serialized Keyword objects from being read back.
   */
  static final long serialVersionUID = 1883435576112404647L;

	// Name and value fields for the Keyword
  private String name = null;
  /**
   * Holds the value after setValue has trimmed it and removed enclosing single quotes; null stays
   * null.
   */
  private String value = null;

  // Recognised keywords
  public static final String hierarchKeywordPrefix = "HIERARCH ESO";
  public static final String INSTRUMENT = "INSTRUME";
  public static final String TELESCOP   = "TELESCOP";
  public static final String ARCFILE    = "ARCFILE";
  /**
   * Dotted names are the internal form; getFullName expands this one to "HIERARCH ESO OBS PROG
   * ID".
   */
  public static final String PROG_ID    = "OBS.PROG.ID";
  public static final String OBS_ID     = "OBS.ID";
  public static final String OBS_NAME   = "OBS.NAME";
  public static final String DATE       = "DATE";
  public static final String PI         = "PI-COI";
  public static final String PIPELINE_IDENT ="PRO.CATG";
  public static final String DRPCATG    = "DPR.CATG";
  public static final String MD5SIG	   = "DATAMD5";
  public static final String ORIGFILE   = "ORIGFILE";
  
  public static final String EXTENSION = "EXTEND";
  public static final String NAXIS     = "NAXIS"; 

  /**
   * AXIS and NAXIS hold the same text, so a lookup with either finds the same keyword.
   */
  public static final String AXIS          = "NAXIS";
  public static final String BITPIX        = "BITPIX";
  public static final String EXTENDSTART   = "XTENSION";
  public static final String SIMPLESTART   = "SIMPLE";
  
  public static final int METAKEYWORD_SEPARATOR = '_'; // Indicate it is a pseudo keyword 
  public static final int DASH_SEPARATOR = '-';
  
  public static final String CLASSIFICATION_METAKEYWORD="CLASSIFICATION";
  public static final String FILE_PATH_METAKEYWORD = "FILE_PATH";
  public static final String PIPE_PRODUCT_METAKEYWORD = "PIPE_PRODUCT";  
  public static final String EXTENSION_METAKEYWORD = "EXTENSION";
  
  public static final String EXTENSION_NAME = "EXTNAME";
  public static final String EXTENSION_VERSION = "EXTVER";
  
  public static final String RBPRODUCT_NAME = "PRO.REC1.RAW1.NAME";
  
  
  /* 
   * A Keyword is identified by a name and its associated value
   */
  public Keyword(String name, String value) {
      // Both go through the setters, so a full HIERARCH name is stored in dot form and the value
      // is unquoted.
      setName(name);
      setValue(value);
  }

  /**
   * Uses the same setters, so a token's name and value get the same conversion as the other
   * constructor.
   */
  public Keyword(KeywordToken keyToken){
	  setName(keyToken.getName());
	  setValue(keyToken.getValue());
  }
  
  
  /**
   * Prints name validation and conversion results for some sample names and
   * for the passed arguments.
   */
  public static void main(String[] args) {
    System.out.println("valid keyword name: FRED: "+validName("FRED"));
    System.out.println("valid keyword name: F RED: "+validName("F RED"));
    System.out.println("valid keyword name: F-RED: "+validName("F-RED"));
    System.out.println("valid keyword name: F_RED: "+validName("F_RED"));
    System.out.println("valid keyword name: 99X: "+validName("99X"));
    System.out.println("valid keyword name: TPL.ID: "+validName("TPL.ID"));
    System.out.println("valid keyword name: tpl.ID: "+validName("tpl.ID"));
    System.out.println("valid keyword name: HIERARCH ESO TPL ID: "+validName("HIERARCH ESO TPL ID"));
    for(int i = 0; i < args.length; i++) {
      System.out.println(args[i]);
      System.out.println("    Full Name: "+convertDotNameToFull(args[i]));
      System.out.println("    Dot Name: "+convertFullNameToDot(args[i]));
    }
  }
  /** convert a keyword name specified in the dot format, as used internally,
      into the full format needed for output to a FITS file.
      Assumes that a name with no dots already contains the full string
  */
  public static String convertDotNameToFull(String dotName) {
    // Example: "TPL.ID" becomes "HIERARCH ESO TPL ID", while "DATE" has no dot and is returned as
    // is. A null name throws NullPointerException.
    String result = dotName;
    if(result.indexOf('.') != -1){
      result = hierarchKeywordPrefix+" "+dotName.replace('.', ' ');
    }
    return result;
  }

  /** Convert a full FITS keyword name to the dot representation.
   */
  public static String convertFullNameToDot(String fullName) {
    String result = null;

    // Example: "HIERARCH ESO TPL ID" becomes "TPL.ID". A name that is exactly the prefix has
    // nothing after the space, so substring throws and the name is returned unchanged.
    if(fullName.startsWith(hierarchKeywordPrefix)) {
      // convert the name to being dot separated rather than spaces
      // need +1 to account for space after prefix, and hopefully coded name
      // does not contain multiple spaces! This requires the name to follow the
      // ESO hierarch keyword rules:
      // When converting back there could be strings though, for example those
      // with a mixed case or special characters!
      // Also when converting back no check for illegal characters is made.

      try {
        result = fullName.substring(hierarchKeywordPrefix.length() + 1).replace
            (' ','.');
      }
      catch(StringIndexOutOfBoundsException e){
        result = fullName;
      }
    }
    else {
      result = fullName;
    }

    return result;
  }
  
  /** Get accessor - use the dot name as that is the one used internally.
  */
  public String getName() {
    return name;
  }

  /** Get accessor for the full name, converts any internal dotted names into
   * their full estate.
   * @return String containing full FITS keyword name
   */
   public String getFullName() {
     // Names stored without a dot are returned exactly as stored.
     return convertDotNameToFull(name);
   }

  /** Get accessor.
   * @return String containing keywords value field
   */
  public String getValue() {
    return value;
  }

  /** Set accessor - specifies the name in the full name format. Converts it to
      the dot notation internally.
   */
  public void setName(String newName) {
    // converts the name to the internal notation
    name = convertFullNameToDot(newName);
  }

  /** Set accessor
   * @param newValue
   */
  public void setValue(String newValue) {
    // Example: "  'UVES    ' " becomes "UVES". With no quote both positions are -1, so
    // substring(0) keeps the whole trimmed text.
    if(newValue != null){
      value = newValue.trim();

      // Remove any enclosing single quotes.
      int pos1 = value.indexOf('\'');
      int pos2 = value.lastIndexOf('\'');

      try {
        if(pos2 < 0 || pos2 == pos1) {
          // just remove the starting quote
          value = value.substring(pos1 + 1);
        }
        else {
          value = value.substring(pos1 + 1, pos2);
        }

        value = value.trim();
      }
      catch(StringIndexOutOfBoundsException e) {
        System.out.println(getName() + " " + newValue + " : " + e.toString());
      }
    }
    else {
      value = newValue;
    }
  }

  /** Method to test whether the keywords value is numeric or not.
   * @throws NumberFormatException if the keywords value is not numeric.
   * @return Float containing numeric value of the keyword
   */
  public Float getNumericValue() throws NumberFormatException {
    Float result = null;

    // A null value throws NullPointerException, not NumberFormatException. Surrounding blanks are
    // accepted by Float.valueOf.
    result = Float.valueOf(getValue());

    return result;
  }

  /** Checks if the Keywords name matches a String object or not.
   * @param name The object to compare
   * @return true if name is a string that matches the keywords name.
   */
  public boolean equals(Object name) {
    boolean result = false;

    if(name instanceof String) {
      // The name may be given in either form: "HIERARCH ESO TPL ID" and "TPL.ID" both match a
      // keyword stored as TPL.ID. Any non-String argument, including another Keyword, gives false.
      result = this.name.equals(convertFullNameToDot((String)name));
    }

    return result;
  }
  
  /*
    Make the default representation of the keyword be <name> = <value> as this is what
    used in most filters. It does not have a comment field associated with it.
    @return String containing string representation of the keyword
  */
  public String toString() {
    // Needs both name and value to be non-null.
    return   (new StringBuilder(name.toString())).append(" = ").append(value.toString()).toString();
  }

  /**
   * Check the passed keyword name to see if it is a valid FITS keyword. WOuld
   * be good if there was an easier way to do this rather than having to iterate
   * through all the characters!
   *
   * @param name String the name to be checked
   * @return boolean true if the name follows the FITS Look and feel standard
   *   for keywords presently:
   *   <p><ul>
   *   <li>If a name starts with "HIERARCH ESO" then its valid if it contains only
   *       upper case letters, digits, a dash or a space, otherwise it should
   *       only contain upper case letters and digits plus the dash and dot.
   *   </ul>
   */
  public static boolean validName(String name) {
    boolean result = true;
    int pos = 0;
    int length = name.length();
    // Dot names must use '.' between parts and HIERARCH names must use ' '. So "TPL.ID" and
    // "HIERARCH ESO TPL ID" pass, while "tpl.ID", "F_RED" and "F RED" fail. An empty name passes.
    int separator = '.';

    if(name.startsWith(hierarchKeywordPrefix)) {
      separator = ' ';
    }

    // Stops at the first character that is not allowed.
    while(result && pos < length) {
      try {
        char ch = name.charAt(pos++);
        // Valid names include dashes, dots and blanks
        if(!((ch >= 'A' && ch <= 'Z') || ch >= '0' && ch <= '9' ||
             ch == separator || ch == '-')) {
          result = false;
        }
      }
      catch(StringIndexOutOfBoundsException e) {
        // hit end of string so algorithm has completed
        pos = length;
      }
    }

    return result;
  }
  
}
