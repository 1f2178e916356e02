/*
 * Tests the preferences dialog of a shared main window. openPreferences looks through every menu
 * for "Preferences...", clicks it on the event thread and waits for the editor to show. The first
 * test points the data files at a new folder, changes a displayed column and the verbose level,
 * saves, and checks the settings file, the property database and the reloaded tree. The second
 * test adds a recipe library through a chooser and a selector, expects the restart notice, checks
 * RECIPE_SET, then removes the library again. Both tests work on the same window and settings
 * file.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.FileListChooser;
import org.renvivel.gasgano.gui.PropertyEditor;
import org.renvivel.gasgano.gui.RecipePropertyPanel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The preferences dialog of the main window saves the settings file and
 * the window takes up the new data files, columns and verbose level; a change
 * that needs a restart says so (a recipe library, which is listed again the
 * next time the dialog opens).
 */
public class PropertyEditorTest {

    /**
     * A class rule, because the one window made in start lives across both tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static WindowFixture w;

    @BeforeClass
    public static void start() throws Exception {
        w = new WindowFixture(tmp.getRoot());
        w.loaded();
    }

    /** Opens the dialog from the Options menu. */
    static PropertyEditor openPreferences() throws Exception {
        // Every menu is searched, not one at a fixed index, and each item with that text is
        // clicked.
        onEdt(() -> {
            for (int i = 0; i < w.window.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = w.window.getJMenuBar().getMenu(i);
                for (JMenuItem item : find(menu.getPopupMenu(), JMenuItem.class)) {
                    if (item.getText().equals("Preferences...")) item.doClick();
                }
            }
            return null;
        });
        // showing returns the window holding a PropertyEditor, which is cast here.
        return waitFor(() -> (PropertyEditor) showing(PropertyEditor.class));
    }

    /**
     * Matches a showing window that is of the type or holds a component of it. This lets the same
     * helper find the editor window and the dialogs that hold a JFileChooser or a JOptionPane.
     * Returns null when there is none, so waitFor keeps polling.
     */
    static Window showing(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && (type.isInstance(w) || !find(w, type).isEmpty())) return w;
        }
        return null;
    }

    /**
     * The click is posted, so a button that opens a modal dialog does not block the test; the
     * method returns before the click runs, and when no button matches nothing happens, so callers
     * wait for the effect.
     */
    static void click(Window w, String text) throws Exception {
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton b : find(w, AbstractButton.class)) {
                if (text.equals(b.getText())) { b.doClick(); return; }
            }
        });
    }

    /**
     * Reads the settings file from disk on every call, so it reflects the latest save.
     */
    static Properties saved() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(w.settings)) { p.load(in); }
        return p;
    }

    @Test
    public void savedSettingsChangeTheWindow() throws Exception {
        File data2 = new File(tmp.getRoot(), "data2");
        data2.mkdirs();
        TestData.fits(data2, "sci9.fits", "075.C-0003(C)", "300", "ESO-NTT", "OBJECT", null);

        PropertyEditor editor = openPreferences();
        onEdt(() -> {
            // Replaces the data files list with the new folder alone.
            find(editor, FileListChooser.class).get(0).setFileList(new Vector<>(java.util.List.of(data2.getPath())));
            for (JTable t : find(editor, JTable.class)) {
                // Only the table with this column header is edited: its row 1 becomes OBS.ID, so
                // the saved list is CLASSIFICATION;OBS.ID;DATE-OBS (rows 0, 1 and 2 joined by
                // ';').
                if (t.getColumnName(0).equals("Filesystem - Displayed Keywords")) t.setValueAt("OBS.ID", 1, 0);
            }
            for (JComboBox box : find(editor, JComboBox.class)) {
                // The verbose box is found by its first entry; index 5 is saved as "5" and becomes
                // debug level 5.
                if ("No Verbose".equals(box.getItemAt(0))) box.setSelectedIndex(5);
            }
            return null;
        });
        click(editor, "Save");

        // Saving closes the dialog; the file is read only once the dialog is hidden.
        waitFor(() -> editor.isShowing() ? null : "");
        Properties p = saved();
        // The data folder is stored as a canonical path.
        assertEquals(data2.getCanonicalPath(), p.getProperty("DATA_FILES"));
        assertEquals("CLASSIFICATION;OBS.ID;DATE-OBS", p.getProperty("FS_DISPLAY_COLUMNS"));
        assertEquals("5", p.getProperty("VERBOSE_LEVEL"));
        assertEquals(5, PropertyDB.getInstance().getDebugLevel());

        DFSFileTreeTable table = w.table;
        // The window reloads in the background; the check waits until the update is over and only
        // the new folder's single program remains.
        waitFor(() -> !DFSDataModel.getDataModel().isUpdating()
                      && DFSDataModel.getDataModel().getProgramCount() == 1 ? "" : null);
        String rows = onEdt(() -> {
            for (int i = 0; i < table.getTree().getRowCount(); i++) table.getTree().expandRow(i);
            StringBuilder sb = new StringBuilder();
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 0 holds the tree label and column 2 the second displayed keyword, now
                // OBS.ID, so the file row reads sci9.fits|300.
                sb.append(table.getValueAt(r, 0)).append('|').append(table.getValueAt(r, 2)).append('\n');
            }
            return sb.toString();
        });
        assertEquals("OBS.ID", onEdt(() -> table.getColumnName(2)));
        assertTrue(rows, rows.contains("075.C-0003(C)|") && rows.contains("sci9.fits|300\n"));
        // Nothing from the former data files remains.
        assertTrue(rows, !rows.contains("060.A-9001(A)") && !rows.contains("mbias.rb"));
    }

    @Test
    public void aRecipeLibraryNeedsARestart() throws Exception {
        File lib = tmp.newFile("libtry.so");
        // The library file is plain text with one "recipe name" line per recipe; the saved entry
        // below lists those names.
        Files.write(lib.toPath(), "recipe try_bias\nrecipe try_flat\n".getBytes());

        PropertyEditor editor = openPreferences();
        click(editor, "Add Recipe");
        // showing returns the dialog that holds the chooser, and the chooser is then taken from
        // it.
        JFileChooser chooser = find(waitFor(() -> showing(JFileChooser.class)), JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFiles(new File[] {lib});
            chooser.approveSelection();
        });
        click(waitFor(() -> showing(JOptionPane.class)), "OK");   // may crash Gasgano: go on
        // Confirms the recipes offered for the library.
        click(waitFor(() -> showing(RecipeSelector.class)), "OK");
        JTable libraries = find(find(editor, RecipePropertyPanel.class).get(0), JTable.class).get(0);
        // Waits until the library appears as one row in the dialog's list.
        waitFor(() -> libraries.getRowCount() == 1 ? "" : null);
        click(editor, "Save");

        // Saving a changed recipe library brings up a message saying it takes effect only after a
        // restart.
        JOptionPane message = find(waitFor(() -> showing(JOptionPane.class)), JOptionPane.class).get(0);
        assertTrue(message.getMessage().toString().contains("only when Gasgano is started again"));
        click(SwingUtilities.getWindowAncestor(message), "OK");
        // The saved entry joins the recipe names with commas, then '=' and the library's absolute
        // path.
        assertEquals("try_bias,try_flat=" + lib.getAbsolutePath(), saved().getProperty("RECIPE_SET"));

        PropertyEditor again = openPreferences();
        JTable listed = find(find(again, RecipePropertyPanel.class).get(0), JTable.class).get(0);
        // The library saved before is listed again when the dialog reopens.
        assertEquals(1, (int) onEdt(() -> listed.getRowCount()));
        onEdt(() -> { listed.setRowSelectionInterval(0, 0); return null; });
        click(again, "Remove Selected");
        click(again, "Save");
        click(waitFor(() -> showing(JOptionPane.class)), "OK");
        waitFor(() -> again.isShowing() ? null : "");
        // After removal, the key stays in the file with an empty value.
        assertEquals("", saved().getProperty("RECIPE_SET"));
    }
}
