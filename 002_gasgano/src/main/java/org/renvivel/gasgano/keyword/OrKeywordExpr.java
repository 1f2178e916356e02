/*
 * Boolean OR node whose children are evaluated in order against a KeywordSet; copy rebuilds the
 * subtree from each child's own copy, and KeywordExpression joins the children's text with "OR".
 */
package org.renvivel.gasgano.keyword;

import java.util.Enumeration;

/**
 * Represents a boolean 'or' expression.
 */
public class OrKeywordExpr extends DefaultBoolKeywordExpr {
    static final long serialVersionUID = -1997406741625441159L;
    public static final String opString = "OR";

    public OrKeywordExpr() {
        super();
    }


    public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException {
        boolean result = true;
        // An OrKeywordExpr must have at least two children
        if(getChildCount() < 2){
            throw new ExpressionEvaluationException("OR expression requires at least two arguments");
        }

        Enumeration children = children(); // Get all children
        BoolKeywordExpr expr;

        while(children.hasMoreElements()) {
            expr = (BoolKeywordExpr)children.nextElement();
            result = expr.evaluate(keywordSet);

            // Stops at the first true child, so later children are never evaluated; if none is
            // true, the last child's false is returned.
            if(result) {
                // TRUE found
                break;
            }
        }

        return result;
    }

  public String getOpString(){
      return opString;
  }

    public DefaultBoolKeywordExpr copy(){
        DefaultBoolKeywordExpr result = new OrKeywordExpr();
        Enumeration children = children();

        while(children.hasMoreElements()){
            result.add(((DefaultBoolKeywordExpr)children.nextElement()).copy());
        }

        return result;

    }
}
