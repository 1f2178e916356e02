package org.renvivel.gasgano.keyword;

import java.io.Serializable;

/**
 * Container class to be used together with KeywordExpression. A ClassificationRule bundles all parts
 * that define a classification; the instrument, the classification and the actual expression.
 * <p>
 * Note that no verification are made on the correctness of object added, i.e. no verification
 * of the instrument name or the expression syntax is done at this point. The calling class is
 * responsible for this.
 */

public class ClassificationRule implements Serializable
{
    static final     long serialVersionUID = 5342691773597797000l;

    private String classification       = null;
    private String instrument           = null;
    private KeywordExpression rule      = null;

    public ClassificationRule() {}

    public void            setClassification(String classification)   { this.classification = classification; }
    public String          getClassification()                        { return classification;                 }

    public void            setInstrument(String instrument)           { this.instrument = instrument;           }
    public String          getInstrument()                            { return instrument;                     }

    public void            setRule(KeywordExpression rule)            { this.rule = rule;                      }
    public KeywordExpression  getRule()                               { return rule;                           }

    public boolean match(KeywordSet keywordSet)
    {
        boolean result;
        boolean instrumentCheck = true;
        boolean ruleCheck = true;

        if (keywordSet == null) return false;

        // We first check if the classification rule is valid for the given instrument; if not,
        // the expression does not need to be evaluated.
        if (instrument != null)
        {
            Keyword instrumentKeyword = keywordSet.getKeyword("INSTRUME");
            if ((instrumentKeyword != null) && !instrumentKeyword.getValue().equalsIgnoreCase(instrument))
            {
                instrumentCheck = false;
            }
        }

        if (instrumentCheck && (rule != null))
        {
            try {
                ruleCheck = rule.evaluate(keywordSet);
            } catch (ExpressionEvaluationException e) {
                System.out.println(e.toString());
                ruleCheck = false;
            }
        }

        result = instrumentCheck && ruleCheck;
        return result;
    }

    public boolean   equals(ClassificationRule classificationRule) {
        boolean result = false;
        // String.valueOf compares a null rule or instrument too.
        if (  String.valueOf(getRule()).equals(String.valueOf(classificationRule.getRule()))
                && String.valueOf(getInstrument()).equals(String.valueOf(classificationRule.getInstrument()))
                && getClassification().equals(classificationRule.getClassification()))
        {
            result = true;
        }
        return result;
    }


}
