/*
 * Supplies the > comparison for a binary keyword expression. The float overload compares
 * numerically, and the String overload uses compareTo, so "b" > "abc" holds because the first
 * characters already differ. copy rebuilds the expression from the current operands.
 */
package org.renvivel.gasgano.keyword;

/**
 * Keyword expression for the > operator.
 */
public class GTKeywordExpr extends BinaryKeywordExpr {
    
    static final long serialVersionUID = 590429694886685600L;

    public final static String opString = ">";
    
    /** Creates <code>GTKeywordExpr</code> object */
    public GTKeywordExpr(Object l, Object r) {
        super(l, r);
    }
    
    public boolean eval(float l, float r) {
        return (l > r);
    }
    
    public boolean eval(String l, String r) {
        return l.compareTo(r) > 0;
    }
    public String getOpString() {return opString; }
    
    public DefaultBoolKeywordExpr copy() {
        return new GTKeywordExpr(getLeftValue(), getRightValue());
    }
}
