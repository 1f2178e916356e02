/*
 * Starts one shared main window through WindowFixture for the whole class and checks it: browsing
 * and grouping the tree, the detail panels, regrouping, expand and collapse, find, drag and drop
 * with refresh, column widths kept across starts, and the keyword list editor. The static helpers,
 * also used by FramesReportTest, run each Swing read or action on the event thread through onEdt,
 * poll with waitFor for things that appear later, and find components by a recursive type search.
 * Because the window and its table are shared static state, tests that depend on the grouping set
 * "Default grouping" first, and regroup sets it back at its end.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.DFSTextFileDisplay;
import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.KeywordListEditorFrame;
import org.renvivel.gasgano.properties.GasProp;

/**
 * The main window, started by its main on FITS files, a table FITS, a text
 * file and a reduction block of two programs.
 */
public class GasganoDisplayTest {

    /**
     * A class rule keeps the folder for the whole class, matching the static window that lives
     * from start to stop.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WindowFixture w;
    private static GasganoDisplay window;
    private static DFSFileTreeTable table;

    @BeforeClass
    public static void start() throws Exception {
        // The fixture is built once; loaded is called before the window and table are taken so
        // every test sees the same data.
        w = new WindowFixture(tmp.getRoot());
        w.loaded();
        window = w.window;
        table = w.table;
        group("Default grouping");
    }

    @AfterClass
    public static void stop() throws Exception {
        w.close();
    }

    // ---------------------------------------------------------------- helpers

    static <T> T onEdt(Callable<T> c) throws Exception {
        // Called from the event thread, it runs the callable directly, since invokeAndWait throws
        // when used on that thread.
        if (SwingUtilities.isEventDispatchThread()) return c.call();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            // Any exception from the callable is kept and rethrown on the calling thread, so a
            // failure inside a Swing step fails the test.
            try { result.set(c.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Polls on the event thread until the value is not null (10 s at most). */
    static <T> T waitFor(Callable<T> c) throws Exception {
        // 100 tries with 100 ms pauses give about 10 seconds; the sleep happens off the event
        // thread so the interface keeps processing events meanwhile.
        for (int i = 0; i < 100; i++) {
            T value = onEdt(c);
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first over all nested components in getComponents order; the root itself is never
     * added.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(String text) {
        // Only the content pane is searched, so menu items are not found here; the first button
        // with exactly this text is returned.
        for (AbstractButton b : find(window.getContentPane(), AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    static void group(String label) throws Exception {
        onEdt(() -> {
            // Every combo box holding the label gets it selected, and the selection itself
            // triggers the regrouping.
            for (JComboBox box : find(window.getContentPane(), JComboBox.class)) {
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (label.equals(box.getItemAt(i))) box.setSelectedIndex(i);
                }
            }
            return null;
        });
    }

    /** The rows of the tree, as "label|column 1" with two spaces per level. */
    static List<String> rows() throws Exception {
        return onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (int r = 0; r < table.getRowCount(); r++) {
                TreePath p = table.getTree().getPathForRow(r);
                Object c1 = table.getValueAt(r, 1);
                // Indentation comes from the path length: bias1.fits under root, program and
                // observation has 4 path components, giving 6 spaces and "      bias1.fits|BIAS";
                // a null column 1 adds no "|".
                rows.add("                ".substring(0, 2 * (p.getPathCount() - 1))
                         + p.getLastPathComponent() + (c1 == null ? "" : "|" + c1));
            }
            return rows;
        });
    }

    static void expandAll() throws Exception {
        onEdt(() -> {
            // The row count is read again on every pass, so rows revealed by an expansion are
            // themselves expanded later in the loop.
            for (int i = 0; i < table.getTree().getRowCount(); i++) table.getTree().expandRow(i);
            return null;
        });
    }

    /** Selects the rows whose file is named so; returns the selected count label. */
    static String select(String... names) throws Exception {
        // Expanding first matters because getPathForRow only reaches visible rows.
        expandAll();
        return onEdt(() -> {
            List<TreePath> paths = new ArrayList<TreePath>();
            for (int r = 0; r < table.getTree().getRowCount(); r++) {
                TreePath p = table.getTree().getPathForRow(r);
                if (Arrays.asList(names).contains(p.getLastPathComponent().toString())) paths.add(p);
            }
            table.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
            TreeControlPanel panel = find(window.getContentPane(), TreeControlPanel.class).get(0);
            for (JLabel label : find(panel, JLabel.class)) {
                // The first label made only of digits in the TreeControlPanel is taken as the
                // selected-file count.
                if (label.getText().matches("[0-9]+")) return label.getText();
            }
            return null;
        });
    }

    // ---------------------------------------------------------- main window

    /** Program, observation and files with classification; the selected-file count. */
    @Test
    public void browse() throws Exception {
        group("Default grouping");
        expandAll();
        List<String> rows = rows();
        String all = String.join("\n", rows);
        assertTrue(all, all.contains("  060.A-9001(A)\n    100\n      bias1.fits|BIAS\n"
                                     + "      mbias.fits|MASTER_BIAS\n      mbias.rb\n"
                                     + "    101\n      flat1.fits|FLAT\n"));
        assertTrue(all, all.contains("  070.B-0002(B)\n    200\n      sci1.fits|SCIENCE\n"
                                     + "      sci1.txt\n      tab1.tfits|TABLE"));
        // bias1.fits and sci1.txt both selected give "2"; selecting bias1.fits alone then gives
        // "1".
        assertEquals("2", select("bias1.fits", "sci1.txt"));
        // Ctrl-click on a second file's name adds it to the selection.
        assertEquals("1", select("bias1.fits"));
        assertEquals(2, (int) onEdt(() -> {
            // The flat1.fits row is located through rows(), which runs directly here because onEdt
            // is already on the event thread.
            java.awt.Rectangle r = table.getTree().getRowBounds(rows().indexOf("      flat1.fits|FLAT"));
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
                // A pressed and a released event with Ctrl held at the centre of the row's bounds,
                // as a real Ctrl-click would send, bring the count from 1 to 2.
                table.dispatchEvent(new java.awt.event.MouseEvent(table, id, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK,
                                    r.x + r.width / 2, r.y + r.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
            }
            return table.getSelectedRowCount();
        }));
    }

    /** A FITS file shows its header and extensions, a text file and an RB their text. */
    @Test
    public void details() throws Exception {
        group("Default grouping");
        select("flat1.fits");
        FitsFileDisplay fits = onEdt(() -> find(window.getContentPane(), FitsFileDisplay.class).get(0));
        List<String> labels = onEdt(() -> {
            List<String> l = new ArrayList<String>();
            for (JLabel label : find(fits, JLabel.class)) l.add(label.getText());
            return l;
        });
        assertTrue(labels.toString(), labels.contains("flat1.fits FLAT"));
        int extensions = onEdt(() -> {
            for (JComboBox box : find(fits, JComboBox.class)) {
                // The extension combo is the one whose first item is "HEADER"; its item count is
                // compared with 2.
                if ("HEADER".equals(box.getItemAt(0))) return box.getItemCount();
            }
            return -1;
        });
        assertEquals(2, extensions);
        // Enter in the find field finds once; find then goes on to the next match.
        javax.swing.JTable header = fits.getTableComponent();
        int found = onEdt(() -> {
            JComboBox box = find(fits, org.renvivel.dfs.gui.RecallingComboBox.class).get(0);
            ((javax.swing.JTextField) box.getEditor().getEditorComponent()).setText("NAXIS");
            ((javax.swing.JTextField) box.getEditor().getEditorComponent()).postActionEvent();
            return header.getSelectedRow();
        });
        assertEquals(2, found);
        assertEquals("NAXIS", onEdt(() -> {
            for (AbstractButton f : find(fits, AbstractButton.class)) if ("find".equals(f.getText())) f.doClick();
            // Null is returned unless the selection moved past the first match, so a find that
            // stays put fails the check.
            return header.getSelectedRow() > found ? header.getValueAt(header.getSelectedRow(), 0) : null;
        }));

        // Recipe and instrument text whose first or second '{' has no '}' is shown.
        for (String rb : new String[] {"recipe: r\ninstrument: UVES\n{\na.fits\n",
                                       "recipe: r\ninstrument: UVES\n{\na.fits\n}\n{\nb.fits\n"}) {
            // The text display is built directly from a name and text, without the window, to
            // check how incomplete brace blocks are shown.
            String shown = onEdt(() -> find(new DFSTextFileDisplay("rb", rb), JTextComponent.class).get(0).getText());
            assertTrue(shown, shown.contains("a.fits"));
        }

        select("sci1.txt");
        assertTrue(detailText().contains("notes on the science frame"));
        select("mbias.rb");
        assertTrue(detailText().contains("uves_cal_mbias"));
    }

    static String detailText() throws Exception {
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (JTextComponent t : find(window.getContentPane(), JTextComponent.class)) {
                // Text fields inside combo boxes, such as find editors, are left out so only
                // detail text is collected.
                if (!(t.getParent() instanceof JComboBox)) sb.append(t.getText());
            }
            return sb.toString();
        });
    }

    /** Regrouping by directory and by telescope; it blanks the detail. */
    @Test
    public void regroup() throws Exception {
        select("bias1.fits");
        group("Group by Directory");
        List<String> rows = rows();
        // Row 1 is the first level under the root, which by directory is the data folder's path.
        assertEquals(w.data.getPath(), rows.get(1).trim());
        // Regrouping leaves no FITS detail panel even though bias1.fits was selected before.
        assertEquals(0, (int) onEdt(() -> find(window.getContentPane(), FitsFileDisplay.class).size()));
        group("Group by Telescope");
        expandAll();
        String all = String.join("\n", rows());
        assertTrue(all, all.contains("  ESO-NTT\n    070.B-0002(B)\n      200\n        sci1.fits"));
        assertTrue(all, all.contains("  ESO-VLT-U2\n    060.A-9001(A)\n"));
        group("Default grouping");
    }

    /** Expand all and collapse all. */
    @Test
    public void expandAndCollapse() throws Exception {
        group("Default grouping");
        onEdt(() -> { button("expand").doClick(); return null; });
        assertTrue(rows().contains("      tab1.tfits|TABLE"));
        onEdt(() -> { button("collapse").doClick(); return null; });
        // After collapsing, only the root and one row per program remain.
        assertEquals(1 + DFSDataModel.getDataModel().getProgramCount(), rows().size());
    }

    /** Find selects the next entry that contains the text. */
    @Test
    public void findEntry() throws Exception {
        group("Default grouping");
        String selected = onEdt(() -> {
            table.getTree().clearSelection();
            TreeControlPanel panel = find(window.getContentPane(), TreeControlPanel.class).get(0);
            JComboBox box = (JComboBox) panel.getFindEntryComponent();
            java.awt.Component editor = box.getEditor().getEditorComponent();
            ((javax.swing.JTextField) editor).setText("bias");
            // Typed text is taken when the box loses the focus to the button.
            for (java.awt.event.FocusListener l : editor.getFocusListeners()) {
                // No real focus change happens in the test, so each focus listener is told
                // directly that focus was lost.
                l.focusLost(new java.awt.event.FocusEvent(editor, java.awt.event.FocusEvent.FOCUS_LOST));
            }
            button("find").doClick();
            return table.getTree().getSelectionPath().getLastPathComponent().toString();
        });
        assertEquals("bias1.fits", selected);
        // The next find goes on from bias1.fits to mbias.fits, the next entry containing "bias" in
        // the default tree.
        selected = onEdt(() -> {
            button("find").doClick();
            return table.getTree().getSelectionPath().getLastPathComponent().toString();
        });
        assertEquals("mbias.fits", selected);
    }

    /** A dropped FITS file joins the tree; selected files drag out as a file list;
     *  a file added to the directory appears after the refresh. */
    @Test
    public void dragAndDropAndRefresh() throws Exception {
        File other = tmp.newFolder("other");
        File dropped = TestData.fits(other, "drop1.fits", "080.C-0003(C)", "300", "ESO-3.6", "DARK", null);
        // Offers only the file-list flavor, as a file manager drop would.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return Arrays.asList(dropped); }
        };
        // importData is called directly, which stands for a drop without a drag gesture.
        assertTrue(onEdt(() -> table.getTransferHandler().importData(
            new TransferHandler.TransferSupport(table, files))));
        // The new program may appear only after importData returns, so the rows are polled.
        waitFor(() -> rows().contains("  080.C-0003(C)") ? "" : null);

        select("drop1.fits");
        Clipboard clipboard = new Clipboard("test");
        onEdt(() -> { table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY); return null; });
        // The export gives the canonical form of the dropped file.
        assertEquals(Arrays.asList(dropped.getCanonicalFile()),
                     clipboard.getData(DataFlavor.javaFileListFlavor));

        // Written into the loaded data folder after start, it shows only once the File menu's
        // Update is used.
        TestData.fits(w.data, "late1.fits", "090.D-0004(D)", "400", "ESO-NTT", "BIAS", null);
        onEdt(() -> {
            for (JMenuItem item : find(window.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
                if ("Update".equals(item.getText())) item.doClick();
            }
            return null;
        });
        waitFor(() -> rows().contains("  090.D-0004(D)") ? "" : null);
    }

    /** A column width set by hand is stored and given again on the next start. */
    @Test
    public void columnWidthsAreKept() throws Exception {
        onEdt(() -> {
            // As the header does when the user drags the column's edge.
            TableColumn column = table.getColumn("DPR.TYPE");
            // Marking the column as resizing makes the width change count as a user resize; the
            // resize is ended in a separate event-thread call.
            table.getTableHeader().setResizingColumn(column);
            column.setWidth(222);
            return null;
        });
        onEdt(() -> { table.getTableHeader().setResizingColumn(null); return null; });
        // Reloading the properties from the settings lets the new window read the width that was
        // stored.
        GasProp.setProperties(new GasProp(w.settings));
        GasganoDisplay next = onEdt(() -> {
            // A second window on the same data model stands for the next start.
            GasganoDisplay d = new GasganoDisplay(DFSDataModel.getDataModel());
            d.setVisible(true);
            return d;
        });
        int width = onEdt(() -> find(next.getContentPane(), DFSFileTreeTable.class).get(0)
                                    .getColumn("DPR.TYPE").getWidth());
        onEdt(() -> { next.dispose(); return null; });
        assertEquals(222, width);
    }

    // ------------------------------------------------- keyword list editor

    /** Dispatches a File menu item of the keyword list editor after the current event. */
    static void menu(KeywordListEditorFrame editor, String label) {
        // Queued after the current event because the menu action may open a modal chooser or
        // message that would block the caller.
        SwingUtilities.invokeLater(() -> {
            java.awt.Menu m = editor.getMenuBar().getMenu(0);
            for (int i = 0; i < m.getItemCount(); i++) {
                java.awt.MenuItem item = m.getItem(i);
                if (label.equals(item.getLabel())) {
                    item.dispatchEvent(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED,
                                                                      item.getActionCommand()));
                }
            }
        });
    }

    /** The showing message window, if any. */
    static java.awt.Window message() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            // Any showing window that contains a JOptionPane counts as the message.
            if (w.isShowing() && !find(w, javax.swing.JOptionPane.class).isEmpty()) return w;
        }
        return null;
    }

    static void answer(java.awt.Window message, String button) throws Exception {
        onEdt(() -> { GasganoToolsTest.click(message, button); return null; });
    }

    /** Closes the editor as the window's close button does; answers the unsaved-list warning, if any. */
    static boolean close(KeywordListEditorFrame editor, String button) throws Exception {
        SwingUtilities.invokeLater(() -> editor.dispatchEvent(
            new java.awt.event.WindowEvent(editor, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // Gives the message window if a warning shows, or the editor itself once it has closed
        // without one.
        java.awt.Window warning = waitFor(() -> (message() != null) ? message() : editor.isShowing() ? null : editor);
        if (warning == editor) return false;
        answer(warning, button);
        return true;
    }

    /** Picks a file in the editor's chooser of this menu item, or cancels it (null). */
    static void choose(KeywordListEditorFrame editor, String item, File file) throws Exception {
        menu(editor, item);
        javax.swing.JFileChooser chooser = GasganoToolsTest.chooser();
        onEdt(() -> {
            // A null file cancels the chooser, so the menu action writes nothing.
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
            return null;
        });
    }

    /** Open, Save As and New that write nothing keep the unsaved edits, and the list its file. */
    @Test
    public void keywordListEditorKeepsUnsavedEdits() throws Exception {
        // One unsaved edit must survive a canceled Open, a canceled Save As and a Save As into a
        // folder that does not exist.
        onEdt(() -> { window.editKeywordLists(); return null; });
        KeywordListEditorFrame editor = GasganoToolsTest.showing(KeywordListEditorFrame.class);
        javax.swing.JTable t = onEdt(() -> find(editor.getContentPane(), javax.swing.JTable.class).get(0));
        onEdt(() -> { t.setValueAt("INSTRUME", 0, 0); return null; });
        choose(editor, "Open", null);
        choose(editor, "Save As", null);
        choose(editor, "Save As", new File(tmp.getRoot(), "no/such/dir/x.kwl"));
        // The failed write shows an error message that must be dismissed before closing.
        answer(waitFor(() -> message()), "OK");   // Errors writing
        // Cancel on the warning keeps the editor open with its edit.
        assertTrue("the unsaved list warns", close(editor, "Cancel"));
        assertTrue(onEdt(() -> editor.isShowing()));

        File saved = new File(tmp.getRoot(), "fors.kwl");
        choose(editor, "Save As", saved);
        // After a canceled New, the label entered next is still written to fors.kwl, so the list
        // keeps its file.
        choose(editor, "New", null);
        onEdt(() -> {
            t.editCellAt(0, 1);
            ((javax.swing.JTextField) t.getEditorComponent()).setText("Instrument");
            t.getCellEditor().stopCellEditing();
            return null;
        });
        assertEquals("INSTRUME Instrument", new String(java.nio.file.Files.readAllBytes(saved.toPath())).trim());
        // Once the list has a file, closing shows no warning and close returns false.
        assertTrue("a list with a file closes at once", !close(editor, "OK"));
    }

    /** Started on its own, the editor ends the program on Quit, and not on a close the user cancels. */
    @Test
    public void keywordListEditorStandaloneEndsOnQuit() throws Exception {
        java.util.concurrent.atomic.AtomicInteger exits = new java.util.concurrent.atomic.AtomicInteger();
        // Allows everything but turns System.exit into a counted SecurityException, so the test
        // JVM stays up.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkPermission(java.security.Permission p, Object context) { }
            public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit " + status);
            }
        });
        try {
            onEdt(() -> { KeywordListEditorFrame.main(new String[0]); return null; });
            KeywordListEditorFrame editor = GasganoToolsTest.showing(KeywordListEditorFrame.class);
            onEdt(() -> { find(editor.getContentPane(), javax.swing.JTable.class).get(0).setValueAt("INSTRUME", 0, 0); return null; });
            // Cancel on the warning must neither close the editor nor exit.
            assertTrue(close(editor, "Cancel"));
            assertTrue(onEdt(() -> editor.isShowing()));
            assertEquals(0, exits.get());
            menu(editor, "Quit");
            answer(waitFor(() -> message()), "OK");
            // Quit with the warning confirmed exits exactly once.
            waitFor(() -> exits.get() == 1 ? "" : null);
        } finally {
            // A window left by a failed step goes while exits are still caught (the trace of the
            // caught exit is expected).
            onEdt(() -> {
                for (java.awt.Frame f : java.awt.Frame.getFrames()) {
                    if (f instanceof KeywordListEditorFrame && f.isShowing()) f.dispose();
                }
                return null;
            });
            // An empty call waits for the events already queued, so an exit they cause still meets
            // the counting manager.
            onEdt(() -> null);
            // The test's security manager is removed after the queue has been flushed.
            System.setSecurityManager(null);
        }
    }
}
