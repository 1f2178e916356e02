/*
 * Evaluates expressions against one small header that holds a text keyword and a number. The tests
 * cover comparisons, AND and OR and how many operands they need, LIKE patterns, and a keyword that
 * the header lacks.
 */
package org.renvivel.gasgano.keyword;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The keyword expression rules that classification rules and filters rest on.
 */
public class KeywordExpressionTest {

    /**
     * DPR TYPE is stored with its quotes under the full HIERARCH name, yet the tests reach it as
     * DPR.TYPE and compare it without the quotes.
     */
    private static boolean eval(DefaultBoolKeywordExpr expr) throws ExpressionEvaluationException {
        KeywordBlock header = new KeywordBlock();
        header.addKeyword(new Keyword("HIERARCH ESO DPR TYPE", "'FLAT_FLAT'"));
        header.addKeyword(new Keyword("EXPTIME", "9.5"));
        return new KeywordExpression(expr).evaluate(header);
    }

    /**
     * Only the name is used for lookup; the value comes from the header.
     */
    private static Keyword kw(String name) {
        return new Keyword(name, null);
    }

    @Test
    public void comparisonsAreNumericForNumbersAndTextOtherwise() throws Exception {
        // 9.5 > 10 is false, 9.5 >= 9.5 is true and 9.5 < 10 is true, so the comparisons are
        // numeric.
        assertFalse(eval(new GTKeywordExpr(kw("EXPTIME"), Float.valueOf(10.0f))));
        assertTrue(eval(new GEKeywordExpr(kw("EXPTIME"), Float.valueOf(9.5f))));
        assertTrue(eval(new LTKeywordExpr(kw("EXPTIME"), Float.valueOf(10.0f))));
        // Text equality ignores case: flat_flat matches FLAT_FLAT.
        assertTrue(eval(new EqKeywordExpr(kw("DPR.TYPE"), "flat_flat")));
        assertTrue(eval(new NEqKeywordExpr(kw("DPR.TYPE"), "BIAS")));
    }

    @Test
    public void andNeedsAllOrNeedsOneAndBothNeedTwoArguments() throws Exception {
        DefaultBoolKeywordExpr yes = new EqKeywordExpr(kw("DPR.TYPE"), "FLAT_FLAT");
        DefaultBoolKeywordExpr no = new EqKeywordExpr(kw("DPR.TYPE"), "BIAS");
        DefaultBoolKeywordExpr and = new AndKeywordExpr();
        and.add(yes.copy());
        and.add(no.copy());
        // Only one of the two operands holds, so AND is false and OR below is true.
        assertFalse(eval(and));
        DefaultBoolKeywordExpr or = new OrKeywordExpr();
        or.add(no.copy());
        or.add(yes.copy());
        assertTrue(eval(or));
        DefaultBoolKeywordExpr lonely = new AndKeywordExpr();
        lonely.add(yes.copy());
        // AND with a single operand throws rather than giving that operand's value.
        try {
            eval(lonely);
            fail("AND of one argument evaluated");
        } catch (ExpressionEvaluationException e) {
            // expected
        }
    }

    @Test
    public void likeIsAnchoredWhereThePatternHasNoWildcard() throws Exception {
        // * matches any run of characters, so *FLAT, flat* and F*T all match FLAT_FLAT, ignoring
        // case.
        assertTrue(eval(new LikeKeywordExpr(kw("DPR.TYPE"), "*FLAT")));
        assertTrue(eval(new LikeKeywordExpr(kw("DPR.TYPE"), "flat*")));
        assertTrue(eval(new LikeKeywordExpr(kw("DPR.TYPE"), "F*T")));
        // Without a leading *, the match must start at the first character, so LAT_FLAT fails;
        // without a trailing *, it must reach the end, so FLAT fails.
        assertFalse(eval(new LikeKeywordExpr(kw("DPR.TYPE"), "LAT_FLAT")));
        assertFalse(eval(new LikeKeywordExpr(kw("DPR.TYPE"), "FLAT")));
        // FLAT_FLAT contains _, so *_* matches and NOT LIKE is false.
        assertFalse(eval(new NotLikeKeywordExpr(kw("DPR.TYPE"), "*_*")));
        assertTrue(eval(new NotLikeKeywordExpr(kw("DPR.TYPE"), "*BIAS*")));
    }

    @Test
    public void aMissingKeywordIsEmptyTextAndNoNumber() throws Exception {
        // A keyword that is not in the header compares equal to empty text.
        assertTrue(eval(new EqKeywordExpr(kw("OBS.NAME"), "")));
        // Both > 1 and < 1 are false, so a missing keyword is not a number on either side.
        assertFalse(eval(new GTKeywordExpr(kw("OBS.NAME"), Float.valueOf(1.0f))));
        assertFalse(eval(new LTKeywordExpr(kw("OBS.NAME"), Float.valueOf(1.0f))));
    }
}
