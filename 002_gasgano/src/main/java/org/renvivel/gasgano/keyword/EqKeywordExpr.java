/*
 * Equality comparison: numbers compare with float ==, strings with case-sensitive equals.
 */
package org.renvivel.gasgano.keyword;

public class EqKeywordExpr extends BinaryKeywordExpr {

    static final long serialVersionUID = -1502518046163546511l;

    public static final String    opString = "=";       // this expression "identification" string...

    public EqKeywordExpr(Object keywordExpr1, Object keywordExpr2) {
        super(keywordExpr1, keywordExpr2);
    }

    public boolean   eval(float keyword1, float keyword2) { return keyword1 == keyword2;    }
    public boolean   eval(String keyword1, String keyword2){ return keyword1.equals(keyword2); }
    public String    getOpString() { return opString;             }

    public DefaultBoolKeywordExpr copy()
    {
        // The copy holds the same operand objects as this node, so keyword resolution in one shows
        // in the other.
        return new EqKeywordExpr(getLeftValue(), getRightValue());
    }
}
