package org.renvivel.gasgano.keyword;

import java.io.Serializable;
import java.util.Enumeration;

/** Represents a keyword expression that in its simplest form equates to true or
 * false when applied to a FITS keyword.<p>
 * For example, the 'equals' expression which can be represented as: <i>INSTRUME
 * == 'UVES'</i>. Such an expression can be formed from three objects, <i>
 * INSTRUME</i> a keyword object, a sub class of KeywordExpr, <i>==</i> and
 * <i>'UVES'</i> a String.
 * A more complex expresssion may be formed using combinations of more simple
 * expressions using boolean operators. For example <i>INSTRUME=='UVES' OR
 * INSTRUME=='FLAMES'</i>
 *
 */

public class KeywordExpression implements Serializable {
  // The cached text representation of the expression
  private String asString = null;
  // The tree of boolean expressions
  private DefaultBoolKeywordExpr expressionTree = null;

  static final long serialVersionUID = 7804384734795496229L;

  public KeywordExpression() {
  }

  public KeywordExpression(DefaultBoolKeywordExpr expression) {
    setExpressionTree(expression);
  }

  public void setExpressionTree(DefaultBoolKeywordExpr expression) {
    expressionTree = expression;
    // The cached text is cleared only here. If the tree is changed in place after toString has
    // run, the cached text no longer matches the tree.
    asString = null;

  }

  public KeywordExpression copy() {
    // Deep copy through each node's copy(). Needs a tree to be set.
    return new KeywordExpression(getExpressionTree().copy());
  }

  public DefaultBoolKeywordExpr getExpressionTree(){
    return expressionTree;
  }


    /** Convert the expression in memory to the string form.
     * 
     */
    private void resolveExpressionToString(StringBuffer sb, DefaultBoolKeywordExpr expressionTree){
        Enumeration children;
        sb.append("(");
        int count = expressionTree.getChildCount();

        if(count > 0){
            // Expression consists of other expressions so go down a level
            children = expressionTree.children();
            // The flag is set after the first child, so the operator text goes only between
            // children. Two leaves give "((A) OR (B))".
            boolean first = false;

            while(children.hasMoreElements()){
                DefaultBoolKeywordExpr child = (DefaultBoolKeywordExpr)children.nextElement();

                if(first){
                    sb.append(" "+expressionTree.getOpString()+" ");
                }
                else {
                    first = true;
                }

                resolveExpressionToString(sb, child);
            }
        }
        else {
            // This is the leaf of the tree
            sb.append(expressionTree.toString());
        }
        sb.append(")");
    }
    
    /** Return this object as 'user' formatted expression string.
     * Note that each object represents the value as a string at the node,
     */
    public String toString() {
        if(asString == null){
            StringBuffer sb = new StringBuffer();
            
            // With no tree the text is an empty string.
            if(expressionTree != null){
                resolveExpressionToString(sb, expressionTree);
            }
            asString = sb.toString();
        }
        return asString;
    }

    public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException {
        // Needs a tree to be set.
        return expressionTree.evaluate(keywordSet);
    }

  /** Converts the string to either a new string object or a keyword object.
    A String object must be surrounded by quotation marks on the input string.
   */
  public static Object stringToValue(String val) {
    Object result = null;

    // Examples: "\"UVES\"" gives the String UVES, "3.5" gives the Float 3.5, and INSTRUME gives a
    // Keyword with a null value. A lone opening quote makes substring(1, 0) throw, so the result
    // is null.
    if(val.startsWith("\"")) {
      try {
        result = new String(val.substring(1, val.lastIndexOf("\"")));
      }
      catch(StringIndexOutOfBoundsException e) {
      }
    }
    else {
      // Is it a valid number?
      try {
        result = Float.valueOf(val);
      }
      catch(NumberFormatException e) {
        result = new Keyword(val, null);
      }
    }

    return result;
  }

  /** Convert the value to the appropriate string.
   */
  public static String valueToString(Object value) {
    String result = null;

    if(value instanceof String) {
      // Reverses stringToValue: Strings get their quotes back, Keywords give their dot name, and a
      // Float 3.5 gives "3.5". A null value throws NullPointerException.
      result = new String("\""+((String)value)+"\"");
    }
    else if(value instanceof Keyword) {
      result = ((Keyword)value).getName();
    }
    else {
      result = value.toString();
    }

    return result;
  }

}
