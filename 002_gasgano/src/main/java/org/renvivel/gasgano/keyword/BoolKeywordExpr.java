package org.renvivel.gasgano.keyword;

/**
 * A boolean expression over the keywords of a keyword set.
 */
public interface BoolKeywordExpr {

    /**
     * Evaluate the expression against the keywords of a set.
     *
     * @param keywordSet the keywords to evaluate against
     * @return the value of the expression
     * @throws ExpressionEvaluationException if the expression cannot be evaluated
     */
    public boolean evaluate(KeywordSet keywordSet) throws ExpressionEvaluationException;
}
