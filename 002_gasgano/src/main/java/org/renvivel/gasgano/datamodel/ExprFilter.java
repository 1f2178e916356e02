package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.ExpressionEvaluationException;
import org.renvivel.gasgano.keyword.KeywordExpression;

/**
 * A filter that passes the components whose keywords satisfy an expression.
 * Components without keywords pass.
 */
public class ExprFilter implements OBComponentFilter {

    private KeywordExpression expression;

    public ExprFilter(KeywordExpression expression) {
        this.expression = expression;
    }

    public synchronized boolean accept(OBComponent component) {
        if (!(component.getSourceFile() instanceof FitsFile)) {
            return true;
        }
        FitsFile file = (FitsFile) component.getSourceFile();
        boolean inMemory = file.headerInMemory();
        boolean pass = false;
        try {
            pass = expression.evaluate(file);
        } catch (ExpressionEvaluationException e) {
            pass = false;
        }
        // getKeyword reads the header when needed; it is not kept.
        if (!inMemory) {
            file.freeHeaderMemory();
        }
        return pass;
    }

    public String getDescription() {
        return expression.toString();
    }
}
