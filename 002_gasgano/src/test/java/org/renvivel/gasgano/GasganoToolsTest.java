/*
 * Drives the three tools of the main window's Tools menu (classification rules, file filter and
 * keyword lists) on two FORS1 files written into a temporary data folder, then checks the command
 * runner and the base-name helper. One window fixture is built for the whole class and kept in
 * static fields, so every test sees the rules, filter and lists that earlier tests left behind.
 * Tools are clicked through invokeLater so that a modal dialog does not block the test thread,
 * which then polls with showing or chooser for the window that opens. The rows helper renders the
 * expanded tree as text, and the assertions search that text.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.gui.ClassificationBuilder;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.ExpressionBuilder;
import org.renvivel.gasgano.gui.FilterBuilder;
import org.renvivel.gasgano.gui.KeywordListEditorFrame;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.tools.BaseName;
import org.renvivel.gasgano.tools.Exec;

/**
 * The rule builder, the filter builder and the keyword list editor reached
 * from the main window's Tools menu, on files of two instruments.
 */
public class GasganoToolsTest {

    /**
     * A class rule, so the folder outlives every test: the window is created once in start and is
     * closed only in stop.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests and helpers; set in start before any test runs.
     */
    private static WindowFixture w;
    private static DFSFileTreeTable table;
    private static File lists;

    @BeforeClass
    public static void start() throws Exception {
        // Both files carry the same program and observation ids and the same instrument, so they
        // land side by side in the tree and differ only in name, ARCFILE and DPR TYPE (BIAS
        // against FLAT).
        File data = new File(tmp.getRoot(), "data");
        data.mkdir();
        for (String[] f : new String[][] {{"fors1.fits", "BIAS"}, {"fors2.fits", "FLAT"}}) {
            TestData.write(new File(data, f[0]), TestData.unit(
                "SIMPLE  =                    T", "BITPIX  =                    8",
                "NAXIS   =                    0", "TELESCOP= 'ESO-VLT-U1'", "INSTRUME= 'FORS1   '",
                "ARCFILE = '" + f[0] + "'", TestData.hierarch("OBS PROG ID", "080.C-0005(A)"),
                TestData.hierarch("OBS ID", "500"), TestData.hierarch("DPR TYPE", f[1])));
        }
        // Only the path is made here; the keyword list test expects the editor's save chooser to
        // open in this directory.
        lists = new File(tmp.getRoot(), "keywordlists");
        // Besides the temporary root, the fixture gets settings that send the filter file and the
        // keyword lists into the temporary folder, away from any real user files.
        w = new WindowFixture(tmp.getRoot(), "FILTER_FILE=" + new File(tmp.getRoot(), "filter.flt"),
                              "KEYWORDLIST_DIR=" + lists);
        // The table is read only after loaded() returns.
        w.loaded();
        table = w.table;
    }

    @AfterClass
    public static void stop() throws Exception {
        w.close();
    }

    /** Clicks an item of the Tools menu after the current event (it may open a modal dialog). */
    static void tool(String text) throws Exception {
        // The menu is searched on the event thread; index 2 is the menu this test treats as Tools,
        // and the first item whose text matches is returned.
        JMenuItem item = onEdt(() -> {
            for (JMenuItem i : find(w.window.getJMenuBar().getMenu(2).getPopupMenu(), JMenuItem.class)) {
                if (text.equals(i.getText())) return i;
            }
            return null;
        });
        // The click is posted rather than run through onEdt, because a tool that opens a modal
        // dialog would not return until the dialog closed, and the test thread would then wait on
        // it forever.
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /**
     * Polls until a window of the given type is showing; returning null tells waitFor to keep
     * trying, the same convention as in the other helpers.
     */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            }
            return null;
        });
    }

    /** The open file chooser. */
    static JFileChooser chooser() throws Exception {
        // The chooser is a component inside a dialog, not a window itself, so every showing window
        // is searched for one, and the first one found is returned.
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    return find(w, JFileChooser.class).get(0);
                }
            }
            return null;
        });
    }

    /**
     * Clicks the first button whose text matches; when none matches it throws, so a renamed button
     * fails the test instead of doing nothing. Callers run it on the event thread.
     */
    static void click(java.awt.Container in, String text) {
        for (AbstractButton b : find(in, AbstractButton.class)) {
            if (text.equals(b.getText())) { b.doClick(); return; }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Builds the expression keyword = value that the builders take, e.g. eq("DPR.TYPE", "BIAS").
     */
    static KeywordExpression eq(String keyword, String value) {
        return new KeywordExpression(new EqKeywordExpr(new Keyword(keyword, null), value));
    }

    /** The whole tree, expanded, as "name|CLASSIFICATION" lines; the root label first. */
    static String rows() throws Exception {
        // Expanding row i makes its children appear right after it, and getRowCount is read again
        // on each pass, so the loop goes on to expand those children too and opens the whole tree
        // in one pass. Column 1 holds the classification; rows without one get no "|" part.
        return onEdt(() -> {
            for (int i = 0; i < table.getTree().getRowCount(); i++) table.getTree().expandRow(i);
            List<String> rows = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++) {
                Object c1 = table.getValueAt(r, 1);
                rows.add(table.getTree().getPathForRow(r).getLastPathComponent() + (c1 == null ? "" : "|" + c1));
            }
            return String.join("\n", rows);
        });
    }

    /** A rule added or replaced in the builder classifies the matching files anew in the tree. */
    @Test
    public void ruleBuilderReclassifies() throws Exception {
        // With no rule yet for FORS1, the file starts out unclassified.
        assertTrue(rows().contains("fors1.fits|UNCLASSIFIED"));
        tool("Classification Rules");
        ClassificationBuilder builder = showing(ClassificationBuilder.class);
        onEdt(() -> {
            // Field 0 takes the instrument and field 1 the classification, as the saved rule read
            // back below shows.
            List<JTextField> fields = find(builder.getContentPane(), JTextField.class);
            fields.get(0).setText("FORS1");
            fields.get(1).setText("FORS_BIAS");
            find(builder.getContentPane(), ExpressionBuilder.class).get(0)
                .setKeywordExpression(eq("DPR.TYPE", "BIAS"));
            // Adds the rule FORS1 with DPR.TYPE = BIAS giving FORS_BIAS; it lands after the rules
            // that already exist.
            click(builder.getContentPane(), "Add Rule to table");
            // The FLAT rule, replaced with another instrument, classifies that one's files.
            find(builder.getContentPane(), JTable.class).get(0).setRowSelectionInterval(1, 1);
            // Row 1 is taken as the FLAT rule; setting its instrument to FORS1 before replacing it
            // lets that rule also apply to fors2.fits.
            fields.get(0).setText("FORS1");
            click(builder.getContentPane(), "Replace Selected Rule");
            // Hiding the builder ends the edit; the rules reach the tree asynchronously, so the
            // next step polls.
            builder.setVisible(false);
            return null;
        });
        // Returns "" once both new classifications show and null until then, so waitFor retries
        // until the tree has been reclassified.
        waitFor(() -> rows().contains("fors1.fits|FORS_BIAS") && rows().contains("fors2.fits|FLAT") ? "" : null);
        // The fixture's own files stay in the tree: flat1.fits loses its FLAT class once the FLAT
        // rule no longer matches its instrument, and bias1.fits keeps BIAS.
        assertTrue(rows().contains("flat1.fits|UNCLASSIFIED"));
        assertTrue(rows().contains("bias1.fits|BIAS"));
        // The rule is saved in CLASSRULE_FILE after the three of TestData.
        RuleTable saved = RuleTable.readFile(new File(tmp.getRoot(), "rules.rul").getPath());
        // Four rows: the three from TestData plus the one added here, which is last, at index 3.
        assertEquals(4, saved.getRowCount());
        assertEquals("FORS1", saved.elementAt(3).getInstrument());
        assertEquals("FORS_BIAS", saved.elementAt(3).getClassification());
    }

    /** A filter leaves the files of one instrument; no filter brings the others back. */
    @Test
    public void filterLeavesOneInstrument() throws Exception {
        tool("File Filter");
        FilterBuilder builder = showing(FilterBuilder.class);
        onEdt(() -> {
            // The filter keeps only files whose INSTRUME is FORS1.
            find(builder.getContentPane(), ExpressionBuilder.class).get(0)
                .setKeywordExpression(eq("INSTRUME", "FORS1"));
            click(builder.getContentPane(), "OK");
            return null;
        });
        // The files are read again in the background: wait until the tree has settled.
        String filtered = waitFor(() -> rows().startsWith("Displaying 2 programs.") ? rows() : null);
        // The root label names the program count and the active filter, which is why startsWith
        // doubles as the wait condition above.
        assertTrue(filtered, filtered.startsWith("Displaying 2 programs. Filter: (INSTRUME = \"FORS1\")."));
        assertTrue(filtered, filtered.contains("fors1.fits") && filtered.contains("fors2.fits"));
        // Files of the fixture's other data are gone while the filter is active.
        assertTrue(filtered, !filtered.contains("flat1.fits") && !filtered.contains("sci1.fits"));

        tool("File Filter");
        FilterBuilder again = showing(FilterBuilder.class);
        // Pressing Cancel in a freshly opened builder leaves the display unfiltered, as the next
        // assertions expect.
        onEdt(() -> { click(again.getContentPane(), "Cancel"); return null; });
        String all = waitFor(() -> rows().startsWith("Displaying 3 programs.") ? rows() : null);
        // The root label switches to "Unfiltered." and the third program returns.
        assertTrue(all, all.startsWith("Displaying 3 programs. Unfiltered."));
        assertTrue(all, all.contains("fors1.fits") && all.contains("sci1.fits"));
    }

    /** A list made in the editor lands in KEYWORDLIST_DIR and filters a FITS header. */
    @Test
    public void keywordListFiltersTheHeader() throws Exception {
        // The keyword list editor is an AWT frame with an AWT menu bar, not a Swing one.
        tool("Keyword Lists");
        KeywordListEditorFrame editor = showing(KeywordListEditorFrame.class);
        SwingUtilities.invokeLater(() -> {
            // AWT menu items have no doClick, so the item's action event is sent to it directly;
            // item 1 of the first menu opens a save chooser. This is posted later because that
            // chooser is modal.
            MenuItem item = editor.getMenuBar().getMenu(0).getItem(1);
            item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        });
        JFileChooser save = chooser();
        onEdt(() -> {
            // Both sides are made canonical, so the comparison does not fail on two different
            // spellings of the same directory.
            assertEquals(lists.getCanonicalFile(), save.getCurrentDirectory().getCanonicalFile());
            save.setSelectedFile(new File(lists, "fors.kwl"));
            save.approveSelection();
            return null;
        });
        // The editor's table may not take an edit yet, so this retries until cell 0,0 opens;
        // stopCellEditing commits the value, and the editor then writes the list file, which is
        // read back directly below.
        waitFor(() -> {
            JTable t = find(editor.getContentPane(), JTable.class).get(0);
            if (!t.editCellAt(0, 0)) return null;
            ((JTextField) t.getEditorComponent()).setText("INSTRUME");
            t.getCellEditor().stopCellEditing();
            return "";
        });
        assertEquals("INSTRUME", new String(Files.readAllBytes(new File(lists, "fors.kwl").toPath())).trim());

        onEdt(() -> {
            // rows() is called for its side effect of expanding the tree, so that fors1.fits has a
            // row to select.
            rows();
            for (int r = 0; r < table.getRowCount(); r++) {
                TreePath p = table.getTree().getPathForRow(r);
                if ("fors1.fits".equals(p.getLastPathComponent().toString())) table.getTree().setSelectionPath(p);
            }
            return null;
        });
        // Selecting the file makes the main window show its header in a FitsFileDisplay; the first
        // one found is used.
        FitsFileDisplay fits = waitFor(() -> {
            List<FitsFileDisplay> shown = find(w.window.getContentPane(), FitsFileDisplay.class);
            return shown.isEmpty() ? null : shown.get(0);
        });
        // Load Filter opens a modal chooser, so the click is posted rather than run through onEdt.
        SwingUtilities.invokeLater(() -> click(fits, "Load Filter"));
        JFileChooser load = chooser();
        onEdt(() -> {
            load.setSelectedFile(new File(lists, "fors.kwl"));
            load.approveSelection();
            return null;
        });
        List<String> shown = onEdt(() -> {
            // Filter applies the loaded list, so the header table keeps only the INSTRUME card;
            // its padded FITS value 'FORS1   ' is shown as FORS1.
            click(fits, "Filter");
            JTable header = find(fits, JTable.class).get(0);
            List<String> names = new ArrayList<String>();
            for (int r = 0; r < header.getRowCount(); r++) names.add(header.getValueAt(r, 0) + "=" + header.getValueAt(r, 1));
            return names;
        });
        assertEquals("[INSTRUME=FORS1]", shown.toString());
    }

    /**
     * Commands that write much end (their output is read while they run); a file of the
     * working directory named bare is shortened to it; a bare file name has its base name.
     */
    @Test(timeout = 60000)
    public void commandsThatWriteMuchEndAndBareNamesWork() throws Exception {
        // The background command echoes its 200000 lines to standard output, so System.out is
        // swapped for a discarding stream and restored in finally, even when the assertion fails.
        java.io.PrintStream console = System.out;
        System.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        try {
            // With the 60 s timeout on the test, a command whose output was not drained would fail
            // the test instead of hanging it; 0 is the expected exit status.
            assertEquals(0, Exec.runCommandInBackground("seq 200000"));
        } finally {
            System.setOut(console);
        }
        Vector<String> errors = new Vector<String>();
        Vector<String> output = new Vector<String>();
        // Here the lines are collected instead: one per number, so 200000 entries.
        assertEquals(0, Exec.shellCommand("seq 200000", errors, output));
        assertEquals(200000, output.size());
        // The bare name pom.xml is turned into a command that first changes into the JVM's working
        // directory (new File("") resolved to an absolute path), with the directory and the
        // argument quoted; the spacing must match exactly.
        assertEquals("cd '" + new File("").getAbsolutePath() + "' ;  cat 'pom.xml' ",
                     Exec.cleverProcessCommand("cat pom.xml"));
        // The .fits extension is stripped: bias1.fits gives bias1.
        assertEquals("bias1", BaseName.extractBaseName("bias1.fits"));
    }
}
