/*
 * Boolean AND node over child expressions: it evaluates each child against a keyword set in order
 * and stops at the first false, and it can deep-copy itself along with all its children.
 */
package org.renvivel.gasgano.keyword;

import java.util.Enumeration;

public class AndKeywordExpr extends DefaultBoolKeywordExpr {

    static final long serialVersionUID = -6460222304348137131L;

    public static final String    opString = "AND";       // this expression "identification" string...
    public                  AndKeywordExpr()              {}

    /**
     * Needs two or more children, else it throws. The result is that of the last child evaluated,
     * so with children true, false, true the loop stops at the second and returns false.
     */
    public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException {
        boolean result = true;
        if (getChildCount() < 2) {
            throw new ExpressionEvaluationException("AND expression requires at least two arguments");
        }
        Enumeration children = children();
        while (children.hasMoreElements()) {
            BoolKeywordExpr rule = (BoolKeywordExpr) children.nextElement();
            result = rule.evaluate(keywordSet);
            if (!result) {
                break;
            }
        }
        return result;
    }

    public String getOpString() {
        return opString;
    }

    public DefaultBoolKeywordExpr copy()
    {
        DefaultBoolKeywordExpr result = new AndKeywordExpr();
        Enumeration children = children();
        while (children.hasMoreElements())
        {
            result.add(((DefaultBoolKeywordExpr)children.nextElement()).copy());
        }
        return result;
    }
}
