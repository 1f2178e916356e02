package org.renvivel.gasgano.keyword;

/**
 * Thrown when a keyword expression cannot be evaluated.
 */
public class ExpressionEvaluationException extends Exception {

    static final long serialVersionUID = 1L;

    public ExpressionEvaluationException(String message) {
        super(message);
    }
}
