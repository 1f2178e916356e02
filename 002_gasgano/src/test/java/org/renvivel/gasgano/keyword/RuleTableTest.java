/*
 * Tests a one-rule table kept in a temporary folder: listing it through main, reloading it after
 * its serialised bytes are rewritten to the parent package's class names, and driving the Swing
 * builders on the event dispatch thread. writeTable builds the shared fixture. builder, find and
 * answer open a filter builder, locate components by type and button text, and dismiss the
 * option-pane messages the builder shows. rename and startsWith patch the length-prefixed strings
 * of the serialised stream.
 */
package org.renvivel.gasgano.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.gui.ClassificationBuilder;
import org.renvivel.gasgano.gui.ExpressionBuilder;
import org.renvivel.gasgano.gui.FilterBuilder;

/**
 * The rule lister, rule tables written when the keyword classes lived in
 * the package above, and the builders that edit rule and filter tables.
 */
public class RuleTableTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so tests never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes rules.rul with one rule: instrument UVES, classification BIAS, and the expression
     * DPR.TYPE equals "BIAS".
     */
    private String writeTable() throws Exception {
        String path = new File(tmp.getRoot(), "rules.rul").getPath();
        RuleTable table = new RuleTable(path);
        ClassificationRule rule = new ClassificationRule();
        rule.setInstrument("UVES");
        rule.setClassification("BIAS");
        rule.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), "BIAS")));
        table.addElement(rule);
        table.writeFile();
        return path;
    }

    @Test
    public void mainListsTheRulesOfATable() throws Exception {
        String path = writeTable();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush makes sure everything main prints reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            RuleTable.main(new String[] {path});
        } finally {
            // Restored in finally, so a failing main cannot leave later tests printing into the
            // buffer.
            System.setOut(stdout);
        }
        // Instrument and classification come in fixed-width columns, followed by the rule's
        // expression.
        assertEquals("UVES           BIAS                (DPR.TYPE = \"BIAS\")",
                     out.toString().trim());
    }

    @Test
    public void aTableWithTheOldPackageNamesStillLoads() throws Exception {
        File file = new File(writeTable());
        // Dotted names appear in class descriptors and "L...;" names in field type signatures, so
        // both forms are renamed.
        byte[] old = rename(Files.readAllBytes(file.toPath()), "org.renvivel.gasgano.keyword.",
                            "org.renvivel.gasgano.");
        old = rename(old, "Lorg/renvivel/gasgano/keyword/", "Lorg/renvivel/gasgano/");
        Files.write(file.toPath(), old);

        RuleTable table = RuleTable.readFileEx(file.getPath());
        assertEquals(1, table.getRowCount());
        KeywordBlock header = new KeywordBlock();
        header.addKeyword(new Keyword("INSTRUME", "'UVES'"));
        header.addKeyword(new Keyword("HIERARCH ESO DPR TYPE", "'BIAS'"));
        // The rule matches only if its instrument and expression came back through the renamed
        // classes.
        assertTrue(table.elementAt(0).match(header));
    }

    /** A rule builder given another rule table shows that one alone. */
    @Test
    public void ruleBuilderShowsTheTableItIsGiven() throws Exception {
        RuleTable other = RuleTable.readFile(writeTable());
        // A one-element array lets the lambda hand a value back out of the event thread.
        int[] views = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            ClassificationBuilder builder = new ClassificationBuilder(new RuleTable(new File(tmp.getRoot(), "none.rul").getPath()));
            builder.setRuleTable(other);
            views[0] = builder.getContentPane().getComponentCount();
            builder.dispose();
        });
        // One component shows that only the given table's view is present, not also the view of
        // none.rul.
        assertEquals(1, views[0]);
    }

    /** OK adds no row while the builder holds no expression; Duplicate keeps the edits of the row. */
    @Test
    public void filterBuilderKeepsTheEditsAndAddsNoEmptyRow() throws Exception {
        ExpressionTable empty = new ExpressionTable(new File(tmp.getRoot(), "empty.flt").getPath());
        AndKeywordExpr oneBranch = new AndKeywordExpr();
        oneBranch.add(new EqKeywordExpr(new Keyword("INSTRUME", null), "FORS1"));
        FilterBuilder first = builder(empty);
        SwingUtilities.invokeAndWait(() -> find(first, ExpressionBuilder.class, null)
                                     .setKeywordExpression(new KeywordExpression(oneBranch)));
        // invokeLater, because OK opens a modal message that would block invokeAndWait until
        // answer() dismisses it.
        SwingUtilities.invokeLater(() -> find(first, JButton.class, "OK").doClick());
        // Messages with other text are closed and skipped until the expected one appears.
        while (!answer().contains("no expression found")) { }
        assertEquals(0, empty.getRowCount());

        ExpressionTable filters = new ExpressionTable(new File(tmp.getRoot(), "filters.flt").getPath());
        filters.addElement(new KeywordExpression(new EqKeywordExpr(new Keyword("INSTRUME", null), "FORS1")));
        KeywordExpression edited = new KeywordExpression(new EqKeywordExpr(new Keyword("INSTRUME", null), "FORS2"));
        FilterBuilder second = builder(filters);
        // The edit and Duplicate run in one event-thread task, so Duplicate sees the edited
        // expression.
        SwingUtilities.invokeAndWait(() -> {
            find(second, ExpressionBuilder.class, null).setKeywordExpression(edited);
            find(second, JButton.class, "Duplicate").doClick();
        });
        assertEquals(2, filters.getRowCount());
        // Row 0 keeps the edit, and row 1 is its copy.
        assertEquals(edited.toString(), filters.getValueAt(0, 0));
        assertEquals(edited.toString(), filters.getValueAt(1, 0));
        SwingUtilities.invokeAndWait(() -> { first.dispose(); second.dispose(); });
    }

    /** A filter builder on the table, shown with its first row selected. */
    private static FilterBuilder builder(ExpressionTable table) throws Exception {
        FilterBuilder[] builder = new FilterBuilder[1];
        SwingUtilities.invokeAndWait(() -> {
            builder[0] = new FilterBuilder(new Frame(), "Filters", false, table);
            builder[0].pack();
            builder[0].setVisible(true);
        });
        // This empty task runs only after the events queued while the window was shown, so the
        // window is ready when builder returns.
        SwingUtilities.invokeAndWait(() -> { });
        return builder[0];
    }

    /** Closes the next message shown; returns its text. */
    private static String answer() throws Exception {
        // Up to 100 polls, 100 ms apart, so about ten seconds pass before "no message" fails the
        // test.
        for (int i = 0; i < 100; i++) {
            String[] text = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    // An option-pane dialog holds its JOptionPane as the first component of its
                    // content pane.
                    if (w.isShowing() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        text[0] = String.valueOf(pane.getMessage());
                        // Setting the value closes the dialog as if OK had been clicked.
                        pane.setValue(JOptionPane.OK_OPTION);
                        return;
                    }
                }
            });
            if (text[0] != null) return text[0];
            Thread.sleep(100);
        }
        throw new AssertionError("no message");
    }

    /**
     * Depth-first search. With text given, the match must also be a button with exactly that text.
     * Returns null if nothing matches.
     */
    private static <T> T find(Container in, Class<T> type, String text) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
            T found = (c instanceof Container) ? find((Container) c, type, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Replace a prefix in every length-prefixed string of a serialised stream
     * (class names and field types), fixing the length.
     */
    private static byte[] rename(byte[] in, String from, String to) {
        byte[] f = from.getBytes(StandardCharsets.UTF_8);
        byte[] t = to.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            // The two bytes at i are read as a big-endian length only when the prefix starts right
            // after them.
            if (i + 2 + f.length <= in.length && startsWith(in, i + 2, f)) {
                int len = ((in[i] & 0xff) << 8) | (in[i + 1] & 0xff);
                // For the keyword prefix, length 42 becomes 42 - 29 + 21 = 34, because
                // "org.renvivel.gasgano.keyword." has 29 bytes and "org.renvivel.gasgano." has 21.
                int newLen = len - f.length + t.length;
                out.write(newLen >> 8);
                out.write(newLen & 0xff);
                out.write(t, 0, t.length);
                // Only the prefix is skipped; the rest of the string is copied byte by byte in
                // later passes.
                i += 2 + f.length;
            } else {
                out.write(in[i++]);
            }
        }
        return out.toByteArray();
    }

    /**
     * The caller has already checked that the prefix fits within in.
     */
    private static boolean startsWith(byte[] in, int at, byte[] prefix) {
        for (int j = 0; j < prefix.length; j++) {
            if (in[at + j] != prefix[j]) {
                return false;
            }
        }
        return true;
    }
}
