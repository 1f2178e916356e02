/*
 * Abstract Swing tree node for boolean keyword expressions; subclasses supply evaluation, an
 * operator string and a copy, and toString shows the operator.
 */
package org.renvivel.gasgano.keyword;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class DefaultBoolKeywordExpr extends DefaultMutableTreeNode implements
        BoolKeywordExpr, Serializable {

    static final long serialVersionUID = 8637099090928103415l;

    public abstract boolean evaluate(KeywordSet keywordSet)
            throws ExpressionEvaluationException;

    public String toString() {
        return getOpString();
    }

    public abstract String getOpString();

    public abstract DefaultBoolKeywordExpr copy();
}
