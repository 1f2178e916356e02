/*
 * Base for two-operand comparison nodes, which are tree leaves. On each evaluate it first replaces
 * any Keyword operand's value with the upper-cased value of the same-named keyword in the given
 * set. It then compares numerically if both operands can be read as floats, else as strings, and
 * hands the comparison to the subclass's two eval methods. The two never-eval flags are set as a
 * side effect of the compatibility checks and persist across calls.
 */
package org.renvivel.gasgano.keyword;

public abstract class BinaryKeywordExpr extends DefaultBoolKeywordExpr {

    static final long    serialVersionUID        = 4273027700686012321L;

    private Object      lhs                     = null;
    private Object      rhs                     = null;
    /**
     * Set once isStringCompatible sees a String literal operand; from then on evaluate skips the
     * float branch.
     */
    private boolean     neverEvalAsFloatExpr    = false;
    /**
     * Set once isFloatCompatible sees a Float literal operand; from then on evaluate skips the
     * string branch.
     */
    private boolean     neverEvalAsStringExpr   = false;

    public  BinaryKeywordExpr(Object lhs, Object rhs)
    {
        this.lhs = lhs;
        this.rhs = rhs;
        // Comparison nodes hold their operands as fields, not as tree children.
        setAllowsChildren(false);
    }



    public boolean isStringCompatible(Object value) {
        boolean result = false;
        if (value instanceof String) {
            neverEvalAsFloatExpr = true;
            result = true;
        } else if (value instanceof Keyword) {
            result = true;
        }
        return result;
    }


    public boolean isFloatCompatible(Object value) {
        boolean result = false;
        if (value instanceof Float) {
            neverEvalAsStringExpr = true;
            result = true;
        } else if (value instanceof Keyword) {
            Keyword keyword = (Keyword) value;
            // A Keyword counts as numeric exactly when getNumericValue does not throw
            // NumberFormatException; the value itself is discarded here.
            try {
                keyword.getNumericValue();
                result = true;
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        return result;
    }



    public Float getFloat(Object value) throws ExpressionEvaluationException  {
        Float result = null;
        if (value instanceof Float) {
            result = (Float) value;
        } else if (value instanceof Keyword) {
            Keyword keyword = (Keyword) value;
                try {
                    result = keyword.getNumericValue();
                } catch (NumberFormatException e) {
                throw new ExpressionEvaluationException(e.getMessage());
            }
        } else {
            throw new ExpressionEvaluationException("argument is not a Float: " + value.toString());
        }
        return result;
    }

    public static String getString(Object value) throws ExpressionEvaluationException  {
        String result = null;
        if (value instanceof String) {
            // Literals are upper-cased to match keyword values, which resolveKeyword stores
            // upper-cased.
            result = ((String) value).toUpperCase();
        } else if (value instanceof Keyword) {
            Keyword keyword = (Keyword) value;
            result = keyword.getValue();
        } else {
            throw new ExpressionEvaluationException("argument is not a String: " + value.toString());
        }
        return result;
    }

    /**
     * Mutates the operand Keyword in place. A keyword absent from the set gets an empty value, and
     * a null set leaves the operand as it was.
     */
    public void resolveKeyword(Object arg, KeywordSet keywordSet) {
        if ((arg instanceof Keyword) && keywordSet != null) {
            Keyword keyword = (Keyword) arg;
            Keyword kws = keywordSet.getKeyword(keyword.getName());
            // Replace the name with the value from the current frame!
            if (kws == null)
            {
                keyword.setValue("");
            }
            else
            {
                keyword.setValue(kws.getValue().toUpperCase());
            }
        }
    }

    public abstract boolean   eval(float keyword1, float keyword2);
    public abstract boolean   eval(String keyword1, String keyword2);
    public abstract String    getOpString();



    public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException {
        boolean result = false;
        // Replace the name with the value from the current frame!
        resolveKeyword(lhs, keywordSet);
        resolveKeyword(rhs, keywordSet);

        // Example: lhs is a keyword resolved to "12" and rhs is the String "abc".
        // isFloatCompatible fails on rhs, so the string branch runs, isStringCompatible(rhs) sets
        // neverEvalAsFloatExpr, and eval compares "12" with "ABC".
        if (!neverEvalAsFloatExpr && isFloatCompatible(lhs) && isFloatCompatible(rhs)) {
            result = eval(getFloat(lhs).floatValue(), getFloat(rhs).floatValue());
        } else if (!neverEvalAsStringExpr && isStringCompatible(lhs) && isStringCompatible(rhs)) {
            result = eval(getString(lhs), getString(rhs));
        } else {
            // Reached when neither branch applies, e.g. a Float literal against a non-numeric
            // keyword; the message names both operands, and keywords with their resolved values.
            StringBuffer msg = new StringBuffer("Expression arguments are not compatible");
            if ((lhs instanceof Keyword) && ((Keyword)lhs).getValue() == "") {
                new StringBuffer("Keyword " + ((Keyword)lhs).getName() + " not included");
                return false;
            } else if (lhs instanceof Keyword) {
                Keyword keyword = (Keyword) lhs;
                msg.append(keyword.getName() + " (" + keyword.getValue() + ")");
            } else {
                msg.append(lhs);
            }
            if (rhs instanceof Keyword) {
                Keyword keyword = (Keyword) rhs;
                msg.append(" " + keyword.getName() + " (" + keyword.getValue() + ")");
            } else {
                msg.append(rhs);
            }
            throw new ExpressionEvaluationException(msg.toString());
        }
        return result;
    }

    public String toString() {
        return (new String(KeywordExpression.valueToString(lhs) + " " + getOpString() + " " + KeywordExpression.valueToString(rhs)));
    }

    public Object getLeftValue() {
        return lhs;
    }
    public Object getRightValue() {
        return rhs;
    }
}
