/*
 * Strict less-than comparison node; copy builds a new node over the same two operands.
 */
package org.renvivel.gasgano.keyword;

/** Implement the Less than comparison operator.
 */
public class LTKeywordExpr extends BinaryKeywordExpr {
  static final long serialVersionUID = 3872292228260282827L;

  public static final String opString = "<";

  public LTKeywordExpr(Object leftHand, Object rightHand) {
    super(leftHand, rightHand);
  }

  public boolean eval(float left, float right) {
    // A NaN on either side yields false.
    return left<right;
  }

  public boolean eval(String left, String right) {
    // Lexicographic and case-sensitive order: "AB" < "ABC" holds, and equal strings give false.
    return left.compareTo(right)<0;
  }

  public String getOpString() {
    return opString;
  }


  public DefaultBoolKeywordExpr copy(){
      return new LTKeywordExpr(getLeftValue(), getRightValue());
  }
}
