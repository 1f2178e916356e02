/*
 * Opens a results buffer through the main window's File menu and browses it. In the buffer, a
 * "[REFERENCES]" line starts a reference, the lines below it name frames, tab-indented "[LABEL]"
 * lines open nested groups, and a blank line ends a reference. The test answers the modal chooser,
 * finds the results frame, expands it, and compares the rows indented by depth. It then uses find
 * on "mbias" and checks the selected path and the FITS header shown for that frame. Frame rows
 * carry the classification of the loaded file of the same name in column 1.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;

/**
 * The results browser: a results buffer opened from the main
 * window's File menu shows references, labels and frames; expand and find work
 * in it, and a frame shows the FITS header of the loaded file of its name.
 */
public class ResultsDisplayTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resultsBufferIsBrowsed() throws Exception {
        WindowFixture main = new WindowFixture(tmp.getRoot());
        main.loaded();
        File buffer = tmp.newFile("results.txt");
        // Two references: the first has bias1 with MASTER and mbias, and INPUT nested below them;
        // the second has sci1 and SCIENCE. The names after [REFERENCES] ("one", "two") are not
        // shown; the rows read Ref 0 and Ref 1.
        Files.write(buffer.toPath(), ("[REFERENCES] one\nbias1\n\t[MASTER]\n\tmbias\n\t\t[INPUT]\n\t\tbias1\n\n"
                                      + "[REFERENCES] two\nsci1\n\t[SCIENCE]\n\tsci1\n").getBytes());

        // The file chooser is modal: open it later, then answer it.
        SwingUtilities.invokeLater(() -> {
            // Menu 0 is the File menu; clicking the item opens the modal chooser, which is why
            // this runs later.
            for (JMenuItem item : find(main.window.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
                if ("Open Results Buffer...".equals(item.getText())) item.doClick();
            }
        });
        // The chooser sits in the content pane of a showing JDialog.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JFileChooser> c = find(((JDialog) w).getContentPane(), JFileChooser.class);
                    if (!c.isEmpty()) return c.get(0);
                }
            }
            return null;
        });
        onEdt(() -> { chooser.setSelectedFile(buffer); chooser.approveSelection(); return null; });
        // The results browser is its own top-level frame, so it is looked for among all frames.
        ResultsDisplay results = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ResultsDisplay && f.isShowing()) return (ResultsDisplay) f;
            }
            return null;
        });
        ResultsTreeTable table = onEdt(() -> find(results.getContentPane(), ResultsTreeTable.class).get(0));

        List<String> rows = onEdt(() -> {
            button(results, "expand").doClick();
            List<String> r = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++) {
                TreePath p = table.getTree().getPathForRow(i);
                Object c1 = table.getValueAt(i, 1);
                // Indents two spaces per level below the root by slicing an 8-space string: the
                // root (path count 1) gets 0, and bias1 under [INPUT] (path count 5) gets all 8.
                r.add("        ".substring(0, 2 * (p.getPathCount() - 1))
                      + p.getLastPathComponent() + (c1 == null ? "" : "|" + c1));
            }
            return r;
        });
        assertEquals(Arrays.asList("Displaying 2 references ",
                                   "  Ref 0", "    bias1|BIAS", "    [MASTER]", "      mbias|MASTER_BIAS",
                                   "      [INPUT]", "        bias1|BIAS",
                                   "  Ref 1", "    sci1|SCIENCE", "    [SCIENCE]", "      sci1|SCIENCE"), rows);

        String[] detail = onEdt(() -> {
            // The selection is cleared first, so the path read afterwards is the one that find
            // selected.
            table.getTree().clearSelection();
            JComboBox box = (JComboBox) find(results.getContentPane(), TreeControlPanel.class).get(0)
                .getFindEntryComponent();
            // The find box is an editable combo; the text "mbias" is the name searched for.
            box.setSelectedItem("mbias");
            button(results, "find").doClick();
            FitsFileDisplay fits = find(results.getContentPane(), FitsFileDisplay.class).get(0);
            JTable header = find(fits, JTable.class).get(0);
            String proCatg = null;
            for (int i = 0; i < header.getRowCount(); i++) {
                if ("PRO.CATG".equals(String.valueOf(header.getValueAt(i, 0)))) {
                    proCatg = String.valueOf(header.getValueAt(i, 1));
                }
            }
            // The path shows every node from the root to the match; the label of the FITS display
            // reads name and classification.
            return new String[] {table.getTree().getSelectionPath().toString(),
                                 find(fits, JLabel.class).get(0).getText(), proCatg};
        });
        assertEquals("[Displaying 2 references , Ref 0, [MASTER], mbias]", detail[0]);
        assertEquals("mbias MASTER_BIAS", detail[1]);
        assertEquals("MASTER_BIAS", detail[2]);
        main.close();
    }

    /**
     * Returns the first button in the results window with this text, or fails the test when none
     * has it.
     */
    private static AbstractButton button(ResultsDisplay results, String text) {
        for (AbstractButton b : find(results.getContentPane(), AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }
}
