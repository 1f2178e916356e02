/*
 * Negated wildcard match: reuses the parent's tokenising and matching, then inverts the outcome.
 */
package org.renvivel.gasgano.keyword;

public class NotLikeKeywordExpr extends LikeKeywordExpr {
  static final long serialVersionUID = -2800013022383662211L;

  public static final String opString = "notlike";

   public NotLikeKeywordExpr(Object leftHand, Object rightHand) {
    super(leftHand, rightHand);
  }

  // Simply negate the evaluation of the LikeKeywordExpr
  public boolean evaluate(KeywordSet keywordSet) throws
      ExpressionEvaluationException {
    // Argument errors from the parent throw before negation, so a bad pattern fails instead of
    // yielding true.
    return !super.evaluate(keywordSet);
  }

  public String getOpString() {
    return opString;
  }


  public DefaultBoolKeywordExpr copy(){
      return new NotLikeKeywordExpr(getLeftValue(), getRightValue());
  }
}
