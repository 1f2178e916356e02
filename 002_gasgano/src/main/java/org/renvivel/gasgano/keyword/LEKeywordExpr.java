/*
 * Less-than-or-equal comparison node; copy builds a new node over the same two operands.
 */
package org.renvivel.gasgano.keyword;

/** Implement the Less than or Equal comparison operator.
 */
public class LEKeywordExpr extends BinaryKeywordExpr {

    static final long serialVersionUID = 6996041885820980144L;

    public static final String opString = "<=";

    public LEKeywordExpr(Object leftHand, Object rightHand) {
        super(leftHand, rightHand);

    }

    /**
     * Plain float comparison, so a NaN on either side gives false.
     */
    public boolean eval(float left, float right) {
        return left<=right;
    }

    public boolean eval(String left, String right) {
        // compareTo is case sensitive: "ABC" <= "abd" holds because 'A' sorts before 'a'.
        return left.compareTo(right)<=0;
    }

    public String getOpString() {
        return opString;
    }

  
    public DefaultBoolKeywordExpr copy(){
      return new LEKeywordExpr(getLeftValue(), getRightValue());
    }
}
