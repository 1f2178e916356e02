/*
 * Supplies the >= comparison for a binary keyword expression. The float overload compares
 * numerically, and the String overload uses lexicographic compareTo, so "10" >= "9" is false
 * because '1' sorts before '9'. copy builds a new instance from the current left and right values.
 */
package org.renvivel.gasgano.keyword;

/**
 *  Keyword expression for the >= operator.
 */
public class GEKeywordExpr extends BinaryKeywordExpr {
    
    static final long serialVersionUID = 7562212764263855226L;
    
    public final static String opString = ">=";
    
    /** Creates <code>GEKeywordExpr</code> object */
    public GEKeywordExpr(Object l, Object r) {
        super(l, r);
    }
    
    public boolean eval(float l, float r) {
        return (l >= r);
    }
    
    public boolean eval(String l, String r) {
        return l.compareTo(r) >=0;
    }
    
    public String getOpString() { return opString; }
    
    public DefaultBoolKeywordExpr copy() {
        return new GEKeywordExpr(getLeftValue(), getRightValue());
    }
    
}
