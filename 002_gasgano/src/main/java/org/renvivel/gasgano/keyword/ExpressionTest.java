/*
 * Runs keyword-expression checks from the command line: each check builds expressions from fixed
 * Keyword, String and Float operands and prints each expression's text followed by the result of
 * evaluate(null). main picks one check method from the first argument. The check methods are
 * independent: each builds its own operands, and none reads or writes shared state. Every evaluate
 * call is wrapped so that an ExpressionEvaluationException is printed in place of the result and
 * the remaining cases still run, which gives one output line of the form "expression: result" per
 * case.
 */
package org.renvivel.gasgano.keyword;

public class ExpressionTest {
    
    public ExpressionTest() {}
    
    /**
     * Run one of the tests according to the option given on the command line.
     */
    public static void main(String[] args) {
        
        // The length test comes first, so args[0] is read only when at least one argument exists.
        // With no argument, or with -v, the usage text is printed and the process exits with
        // status 1. An argument that matches none of the names falls through every branch, so no
        // check runs and main returns normally with no output.
        if ( args.length < 1 || args[0].equals("-v")) {
            System.out.println("Keyword Expression Test.");
            // print is used here without a newline, so the next println continues the same line,
            // and the option list spans two output lines after the title.
            System.out.print("usage: [-v]|[equalTest]|[lessThanTest]");
            System.out.println("|[andTest]|[orTest]|[likeTest]");
            System.out.println("|[notlikeTest]");
            System.exit(1);
        }
        else if (args[0].equals("equalTest")) {
            (new ExpressionTest()).equalTest();
        }
        else if (args[0].equals("lessThanTest")) {
            (new ExpressionTest()).lessThanTest();
        }
        else if (args[0].equals("likeTest")) {
            (new ExpressionTest()).likeTest();
        }
        else if (args[0].equals("notlikeTest")) {
            (new ExpressionTest()).notlikeTest();
        }
        else if (args[0].equals("andTest")) {
            (new ExpressionTest()).andTest();
        }
        else if (args[0].equals("orTest")) {
            (new ExpressionTest()).orTest();
        }
    }
    
    /**
     * Test KeywordExpressions with a NotLike operation.
     */
    public void notlikeTest() {
        Keyword    keyword1;
        Keyword    keyword2;
        String     string1;
        String     string2;
        Float      float1;
        
        String     stringsel1;
        String     stringsel2;
        String     stringsel3;
        String     stringsel4;
        String     stringsel5;
        String     stringsel6;
        
        // The Float is parsed before any expression is built, so a NumberFormatException prints
        // the reason and returns before any case runs.
        try {
            float1 = new Float ("23.40");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }
        
        // keyword1 is built with "flat_01", the same text as string1. keyword2 is built with
        // "23.41", one hundredth above float1's 23.40.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");
        string1 = new String("flat_01");
        string2 = new String("23.40");
        
        // These are the patterns: '*' before "flat", after it, on both sides, '*' alone, an empty
        // string with no '*', and '*' between the digit groups "23" and "4".
        stringsel1 = new String("*flat");
        stringsel2 = new String("flat*");
        stringsel3 = new String("*flat*");
        stringsel4 = new String("*");
        stringsel5 = new String("");
        stringsel6 = new String("*23*4*");
        
        NotLikeKeywordExpr nlkeyexpr = null;
        
        // test several NotLike-expressions
        
        EqKeywordExpr eqkeyexpr = null;
        
        
        // The first three cases fix the subject at string1, "flat_01", and vary only where '*'
        // sits around "flat", which is the start of that subject text.
        nlkeyexpr = new NotLikeKeywordExpr(string1, stringsel1);
        // The expression text is printed without a newline, so the evaluation result or the
        // exception text on the next step completes the same output line.
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            // evaluate gets a null argument. A thrown ExpressionEvaluationException is caught and
            // its toString printed, so a failing case does not stop the later ones.
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        nlkeyexpr = new NotLikeKeywordExpr(string1, stringsel2);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        nlkeyexpr = new NotLikeKeywordExpr(string1, stringsel3);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // These are the Keyword operand cases: keyword1 against the lone '*' here, and against the
        // empty pattern next.
        nlkeyexpr = new NotLikeKeywordExpr(keyword1, stringsel4);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        nlkeyexpr = new NotLikeKeywordExpr(keyword1, stringsel5);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        // float1, 23.40, is paired with the lone '*' pattern, so a numeric operand meets a String
        // pattern.
        nlkeyexpr = new NotLikeKeywordExpr(float1, stringsel4);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2, built from "23.41", is tested against "*flat*", whose fixed text "flat" does
        // not occur in "23.41". The next case uses "*23*4*", whose pieces "23" and "4" occur in
        // that order in "23.41".
        nlkeyexpr = new NotLikeKeywordExpr(keyword2, stringsel3);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        nlkeyexpr = new NotLikeKeywordExpr(keyword2, stringsel6);
        System.out.print(nlkeyexpr.toString() + ": ");
        try {
            System.out.println(nlkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        
    }
    
    /**
     * Test KeywordExpressions with a Like operation.
     */
    public void likeTest() {
        Keyword    keyword1;
        Keyword    keyword2;
        String     string1;
        String     string2;
        Float      float1;
        
        String     stringsel1;
        String     stringsel2;
        String     stringsel3;
        String     stringsel4;
        String     stringsel5;
        String     stringsel6;
        
        // As in notlikeTest, the Float is parsed first so that a parse failure ends the check
        // before any output line is produced.
        try {
            float1 = new Float ("23.40");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }
        
        // These are the same operands and patterns as notlikeTest, used in the same eight pairings
        // and order, so the Like and NotLike outputs can be compared line by line.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");
        string1 = new String("flat_01");
        string2 = new String("23.40");
        
        stringsel1 = new String("*flat");
        stringsel2 = new String("flat*");
        stringsel3 = new String("*flat*");
        stringsel4 = new String("*");
        stringsel5 = new String("");
        stringsel6 = new String("*23*4*");
        
        LikeKeywordExpr lkeyexpr = null;
        
        // test several Like-expressions
        
        EqKeywordExpr eqkeyexpr = null;
        
        
        // The subject string1, "flat_01", is held fixed while the '*' position changes across the
        // first three cases.
        lkeyexpr = new LikeKeywordExpr(string1, stringsel1);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        lkeyexpr = new LikeKeywordExpr(string1, stringsel2);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        lkeyexpr = new LikeKeywordExpr(string1, stringsel3);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword1 is paired with the lone '*' here and with the empty pattern in the next case.
        lkeyexpr = new LikeKeywordExpr(keyword1, stringsel4);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lkeyexpr = new LikeKeywordExpr(keyword1, stringsel5);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        // A Float operand, 23.40, is paired with the lone '*' pattern.
        lkeyexpr = new LikeKeywordExpr(float1, stringsel4);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2, "23.41", is tested against a pattern whose fixed text does not occur in it,
        // and then against "*23*4*".
        lkeyexpr = new LikeKeywordExpr(keyword2, stringsel3);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        lkeyexpr = new LikeKeywordExpr(keyword2, stringsel6);
        System.out.print(lkeyexpr.toString() + ": ");
        try {
            System.out.println(lkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        
    }
    
    /**
     * Test KeywordExpressions with a LT operation.
     */
    public void lessThanTest() {
        Keyword    keyword1;
        Keyword    keyword2;
        String     string1;
        String     string2;
        Float      float1;

        // The Float is parsed before the operands are set up. A failure prints the exception and
        // skips every comparison.
        try {
            float1 = new Float ("23.40");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }

        // string2 has the same text as keyword1, "flat_01", while string1, "fred", differs from
        // it. string3, "23.40", is the text float1 is parsed from, and keyword2's "23.41" is one
        // hundredth above it.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");
        string1 = new String("fred");
        string2 = new String("flat_01");
        String string3 = new String("23.40");
        
        LTKeywordExpr   lt1st = null;
        GTKeywordExpr   gt1st = null;
        // test several LT-expressions
        
        lt1st = new LTKeywordExpr(keyword1, string1);
        // keyword1 is compared against "fred", a string with different text.
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword1 is compared against a string with identical text, the boundary case for a
        // strict less-than.
        lt1st = new LTKeywordExpr(keyword1, string2);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // The previous two pairs are repeated with the operands swapped, so the Keyword appears on
        // the right-hand side as well.
        lt1st = new LTKeywordExpr(string1, keyword1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        lt1st = new LTKeywordExpr(string2, keyword1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // float1, 23.40, is compared with keyword2, "23.41", in both orders.
        lt1st = new LTKeywordExpr(float1, keyword2);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lt1st = new LTKeywordExpr(keyword2, float1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // string3 and float1 stand for the same number, once as text and once as a Float. They are
        // compared in both orders.
        lt1st = new LTKeywordExpr(string3, float1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lt1st = new LTKeywordExpr(float1, string3);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2 is compared with the String "23.40" in both orders, so neither operand here is
        // a Float.
        lt1st = new LTKeywordExpr(keyword2, string3);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lt1st = new LTKeywordExpr(string3, keyword2);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2, built from numeric text, is compared with "fred", which is not numeric, in
        // both orders.
        lt1st = new LTKeywordExpr(keyword2, string1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lt1st = new LTKeywordExpr(string1, keyword2);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // A Float is compared with keyword1, whose text "flat_01" is not numeric.
        lt1st = new LTKeywordExpr(float1, keyword1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        // Two Keyword operands, "23.41" and "flat_01", are compared in both orders.
        lt1st = new LTKeywordExpr(keyword2, keyword1);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        lt1st = new LTKeywordExpr(keyword1, keyword2);
        System.out.print(lt1st.toString() + ": ");
        try {
            System.out.println(lt1st.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
    }
    
    /**
     * Test KeywordExpressions with a AND operation.
     */
    public void andTest() {
        Keyword    keyword1;
        String     string1 = null;
        Keyword    keyword2;
        Float      float1  = null;
        AndKeywordExpr andexpr = null;
        KeywordExpression kexpr = null;
 
        // The Float is parsed before the children are built. A parse failure prints the exception
        // and returns with no output line.
        try {
            float1 = new Float ("23.40");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }

        // keyword1 and string1 hold the same text, "flat_01". keyword2 holds "23.41" against
        // float1's 23.40.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        string1 = new String("flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");

        // test an and-expression
        
        andexpr = new AndKeywordExpr();
        // The children are added in order: an equality between two operands that both hold
        // "flat_01", then a less-than between 23.40 and keyword2.
        andexpr.add(new EqKeywordExpr(keyword1, string1));
        andexpr.add(new LTKeywordExpr(float1, keyword2));
        // Within this method the KeywordExpression wrapper is used only for the printed text. The
        // evaluation below is called on andexpr itself.
        kexpr = new KeywordExpression(andexpr);
        System.out.print(kexpr.toString() + ": ");
        try {
            System.out.println(andexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // The second case keeps the same equality child and swaps the less-than operands, so only
        // the operand order of the second child differs between the two cases.
        andexpr = new AndKeywordExpr();
        andexpr.add(new EqKeywordExpr(keyword1, string1));
        andexpr.add(new LTKeywordExpr(keyword2, float1));
        kexpr = new KeywordExpression(andexpr);
        System.out.print(kexpr.toString() + ": ");
        try {
            System.out.println(andexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
    }
    
    /**
     * Test KeywordExpressions with a OR operation.
     */
    public void orTest() {
        Keyword    keyword1;
        String     string1 = null;
        Keyword    keyword2;
        Float      float1  = null;
        OrKeywordExpr orexpr = null;
        KeywordExpression kexpr = null;
        
        // As in andTest, the Float is parsed first, and a failure ends the check before anything
        // is printed.
        try {
            float1 = new Float ("23.40");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }
        
        // These are the same operand values as andTest, so each or-case mirrors an and-case built
        // from identical children.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        string1 = new String("flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");
        
        // test an or-expression
        
        orexpr = new OrKeywordExpr();
        // The equality of the two "flat_01" operands is added first, and the less-than of 23.40
        // against "23.41" second.
        orexpr.add(new EqKeywordExpr(keyword1, string1));
        orexpr.add(new LTKeywordExpr(float1, keyword2));
        // The wrapper supplies only the printed text. evaluate is called directly on orexpr.
        kexpr = new KeywordExpression(orexpr);
        System.out.print(kexpr.toString() + ": ");
        try {
            System.out.println(orexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // The second case swaps the less-than operands and leaves the equality child unchanged.
        orexpr = new OrKeywordExpr();
        orexpr.add(new EqKeywordExpr(keyword1, string1));
        orexpr.add(new LTKeywordExpr(keyword2, float1));
        kexpr = new KeywordExpression(orexpr);
        System.out.print(kexpr.toString() + ": ");
        try {
            System.out.println(orexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
    }
    
    /**
     * Test KeywordExpressions with a EQ operation.
     */
    public void equalTest() {
        Keyword    keyword1;
        Keyword    keyword2;
        String     string1;
        String     string2;
        Float      float1;
        EqKeywordExpr eqkeyexpr = null;
        // Here the Float is parsed from "23.41", not "23.40" as in the other checks, so it shares
        // its text with keyword2 and string3.
        try {
            float1 = new Float ("23.41");
        } catch (NumberFormatException nfe) {
            System.out.println("Test failed: " + nfe.toString());
            return;
        }
        // string2 matches keyword1's text, "flat_01", and string1, "fred", does not. string3
        // repeats the "23.41" used by keyword2 and float1.
        keyword1 = new Keyword("ORIGFILE", "flat_01");
        keyword2 = new Keyword("ANUMBER", "23.41");
        string1 = new String("fred");
        string2 = new String("flat_01");
        String string3 = new String("23.41");
        
        // test several EQ-expressions
        
        eqkeyexpr = new EqKeywordExpr(keyword1, string1);
        // The fifteen pairings follow the same order as lessThanTest. The numeric operands here
        // hold equal values, so each equality case lines up with a less-than case whose values
        // differ by one hundredth.
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword1 is tested against a String with identical text.
        eqkeyexpr = new EqKeywordExpr(keyword1, string2);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // The first two pairs are repeated with the Keyword on the right-hand side.
        eqkeyexpr = new EqKeywordExpr(string1, keyword1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        eqkeyexpr = new EqKeywordExpr(string2, keyword1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // float1 and keyword2 both stand for 23.41. They are tested in both orders.
        eqkeyexpr = new EqKeywordExpr(float1, keyword2);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        eqkeyexpr = new EqKeywordExpr(keyword2, float1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // The String "23.41" and the Float 23.41 are tested in both orders.
        eqkeyexpr = new EqKeywordExpr(string3, float1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        eqkeyexpr = new EqKeywordExpr(float1, string3);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2 and the String "23.41" hold identical text. They are tested in both orders.
        eqkeyexpr = new EqKeywordExpr(keyword2, string3);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        eqkeyexpr = new EqKeywordExpr(string3, keyword2);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // keyword2's numeric text is tested against "fred" in both orders.
        eqkeyexpr = new EqKeywordExpr(keyword2, string1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        eqkeyexpr = new EqKeywordExpr(string1, keyword2);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
        // float1 is tested against keyword1, whose text "flat_01" is not numeric.
        eqkeyexpr = new EqKeywordExpr(float1, keyword1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        // The two Keyword operands, "23.41" and "flat_01", are tested in both orders.
        eqkeyexpr = new EqKeywordExpr(keyword2, keyword1);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        eqkeyexpr = new EqKeywordExpr(keyword1, keyword2);
        System.out.print(eqkeyexpr.toString() + ": ");
        try {
            System.out.println(eqkeyexpr.evaluate(null));
        } catch (ExpressionEvaluationException eee) {
            System.out.println(eee.toString());
        }
        
    }
    
}
