package org.renvivel.gasgano.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.gasgano.properties.GasProp;

/**
 * "Add Recipe" on a library file shows its recipes in a RecipeSelector; OK
 * stores RECIPE_SET; "Remove Selected" drops the library again.
 */
public class RecipePropertyPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a showing window holding a component of the given type. */
    private static <T> T await(Class<T> type, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, text) : null;
                if (found != null) return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void click(final AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test
    public void addsAndRemovesARecipeLibrary() throws Exception {
        File lib = tmp.newFile("libtry.so");
        Files.write(lib.toPath(), "recipe try_bias\nrecipe try_flat\n".getBytes());
        GasProp gp = new GasProp(new File(tmp.getRoot(), "gasgano.properties"));
        RecipePropertyPanel[] panel = new RecipePropertyPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new RecipePropertyPanel(gp));

        click(find(panel[0], AbstractButton.class, "Add Recipe"));
        JFileChooser chooser = await(JFileChooser.class, null);
        assertNotNull(chooser);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFiles(new File[] { lib });
            chooser.approveSelection();
        });
        JOptionPane warning = await(JOptionPane.class, null);   // the warning before loading
        assertNotNull(warning);
        click(find(warning, AbstractButton.class, "OK"));

        RecipeSelector selector = await(RecipeSelector.class, null);
        assertNotNull(selector);
        assertEquals("try_bias", selector.getTree().getPathForRow(1).getLastPathComponent().toString());
        click(find(selector, AbstractButton.class, "OK"));

        JTable table = find(panel[0], JTable.class, null);
        for (int i = 0; i < 100 && table.getRowCount() == 0; i++) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> panel[0].saveProperties());
        assertEquals("try_bias,try_flat=" + lib.getAbsolutePath(), gp.getProperty("RECIPE_SET"));

        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(0, 0);
            find(panel[0], AbstractButton.class, "Remove Selected").doClick();
            panel[0].saveProperties();
        });
        assertEquals("", gp.getProperty("RECIPE_SET"));
    }
}
