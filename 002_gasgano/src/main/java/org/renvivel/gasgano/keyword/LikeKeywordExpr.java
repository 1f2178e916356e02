package org.renvivel.gasgano.keyword;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** Implement the Like expression. The rules are:
  <ul>
   <li> The match string, the right hand side of the expression, may contain
        any number of wildcard '*' characters.
   <li> Multiple consecutive '*' are treated as one, so should be removed
        at generation time.
   <li> The Match string must be found at the start of the subject string. If
        there is no wildcard at the start. A wildcard at the start or
        end of the string means that two tokens may be anywhere (but in the
        order defined in the wild card string) in the string with tokens
        separated by zero or more characters.
 * <li> By default Like is case insensitive!
   </ul>
 */

public class LikeKeywordExpr extends BinaryKeywordExpr {
  static final long serialVersionUID = -4276010844095737983L;
    public static final String opString = "like";
  /**
   * Validation and tokenizing run on the first evaluate only, so the right-hand value must not
   * change afterwards. copy() builds a new instance, which validates again.
   */
  private boolean argumentsValidated = false;
  private String exceptionMessage = null;
  /**
   * Marker object placed in matchTokens between text tokens. It is Serializable because
   * matchTokens is a field of this serializable expression.
   */
  class WildCard implements Serializable {
    WildCard() {
    }

    private static final long serialVersionUID = -7913486541337811589L;
  }

  private Vector matchTokens = null;

  public static final char WILD_CARD = '*';

  public LikeKeywordExpr(Object leftHand, Object rightHand) {
    super(leftHand, rightHand);

    matchTokens = new Vector();
  }
  
    /**
     * Matching is done in evaluate below, which does not call these eval methods.
     */
    public boolean eval(float left, float right){
        return false;
    }
    
    public boolean eval(String left, String right){
        return false;
    }

  /** LikeKeyword specific implementation of evaluate.
    <li> The right hand string is made ready for use in the pattern match.
    <li> Convert the wild cards into the token classes. Generate error if
         the match string cannot be parsed.
    <li> Handle the special cases of the empty match string.
   */
  public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException {
    int pos = 0;
    int length = 0;
    boolean result = true;
    int startPos = 0;

    if(!argumentsValidated) {
      // Validate the arguments only once
      if(!isStringCompatible(getLeftValue())) {
        exceptionMessage = new String(
            "Left argument could not be read as a character string.");
      }
      
      // If both checks fail, this message replaces the left-hand one.
      if(!(getRightValue() instanceof String)) {
        exceptionMessage = new String(
            "Right argument is not a character string.");
      }
      else {
        String right = (String)getRightValue();

        // Convert the string into its implied array of tokens. Only need
        // to do this once as string is constant.
        pos = 0;
        length =right.length();

        try {
          // Example: "*UV*ES" gives [*, UV, *, ES]. "AB**C" gives [AB, *, *, C], because
          // consecutive wildcards are kept as separate markers.
          while(pos != length) {
            // Left most test becomes time consuming but the program would
            // throw an exception anyway when not there.
            if(right.charAt(pos) == WILD_CARD) {
                // A wild card so add a new wildcard token and advance to next
                // character.
                matchTokens.addElement(new WildCard());
                pos++;
            }
            else {
              // Parse out the next token up to the next wildcard or end of string
              int endPos = right.indexOf(WILD_CARD, pos);

              if(endPos == -1) {
                endPos = right.length();
              }

            String token = right.substring(pos, endPos);

            if(token.length()>0){
              // Text tokens are stored in upper case.
              matchTokens.addElement(token.toUpperCase());
            }

            pos = endPos;
            }
          }
        }
        catch(StringIndexOutOfBoundsException e) {
          exceptionMessage = new String("Invalid match string: " + right + ".");
        }

      }

      // Mark the arguments as validated.
      argumentsValidated = true;
    }

    // A validation error is stored, so every later call throws the same message.
    if(exceptionMessage != null) {
      throw new ExpressionEvaluationException(exceptionMessage);
    }

    // OK at this point make sure that the left had side is resolved to a keyword
    resolveKeyword(getLeftValue(), keywordSet);
    String left = getString(getLeftValue());

    // Simple test for almost worse case where no tokens in the match string
    // The assumption is that the left and right hand side will be less than
    // integer length.
    result = true;

    // With no tokens, meaning an empty match string, only an empty left side matches. "*" yields
    // one wildcard token and so matches anything.
    if(matchTokens.size() == 0 && left.length()>0) {
      result = false;
    }

    // We can now perform the match
    Enumeration tokens = matchTokens.elements();
    // Without a leading wildcard the first token must match at the start.
    boolean lastTokenWasAWildCard = false;

    startPos = 0;

    while(result && tokens.hasMoreElements()) {
      Object token = tokens.nextElement();

      if(token instanceof WildCard) {
        lastTokenWasAWildCard = true;
        continue;
      }

      // Assert that the next token must be a string
       String stringToken = (String)token;
       // Example: "UV*ES" against "UVES" finds UV at 0, moves startPos to 2, finds ES at 2 and
       // moves startPos to 4.
       int pos1 = left.indexOf(stringToken, startPos);
       if(pos1 != -1 && !tokens.hasMoreElements()) {
         // The last token is matched as far right as it goes, so that it can end the string.
         pos1 = Math.max(pos1, left.lastIndexOf(stringToken));
       }

       if(pos1 == -1) {
         // No match found so fail
         result = false;
       }
       else if(pos1 != startPos && !lastTokenWasAWildCard ){
         // Does not start at the expected position so fail
         result = false;
       }
       else {
         // Moving past the matched text makes tokens match in pattern order without overlapping.
         startPos = pos1 + stringToken.length();
         lastTokenWasAWildCard = false;
       }
    }

    // All tokens found if matched to end of string then must have finished with
    // a wildcard otherwise mismatch
    if(startPos < left.length() && !lastTokenWasAWildCard )  {
      result = false;
    }

    return result;
  }

  /**
   * Writes the parsed tokens to standard output; they are empty until evaluate has run once.
   */
  public void printTokens() {
    Enumeration tokens = matchTokens.elements();

    System.out.print("Like Tokens:");
    while(tokens.hasMoreElements()) {
      Object token = tokens.nextElement();

      if(token instanceof WildCard) {
        System.out.print(" *");
      }
      else {
        System.out.print(" " + token.toString());
      }
  }
  System.out.println("");
  }

  public String getOpString() {
    return opString;
  }


  public DefaultBoolKeywordExpr copy(){
      return new LikeKeywordExpr(getLeftValue(), getRightValue());
  }
}
