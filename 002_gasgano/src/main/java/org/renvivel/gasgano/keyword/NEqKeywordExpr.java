/*
 * Not-equals comparison node; copy builds a new node over the same two operands.
 */
package org.renvivel.gasgano.keyword;

/** Implement the not equals expression.
 */
public class NEqKeywordExpr extends BinaryKeywordExpr {
  static final long serialVersionUID = -7387657104792205710L;

  public static final String opString = "!=";

  public NEqKeywordExpr(Object leftHand, Object rightHand) {
    super(leftHand, rightHand);
  }

  public boolean eval(float left, float right) {
    // A NaN operand makes this true, even NaN against NaN.
    return left!=right;
  }

  public boolean eval(String left, String right) {
    // Case sensitive, so "uves" != "UVES" is true.
    return !left.equals(right);
  }

  public String getOpString() {
    return opString;
  }


    public DefaultBoolKeywordExpr copy(){
      return new NEqKeywordExpr(getLeftValue(), getRightValue());
  }
}
