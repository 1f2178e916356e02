/*
 * Opens the main window on a temporary folder and selects two files. It then opens the Custom menu
 * and collects its items by label on the event thread. Finally it clicks two items and checks the
 * command line that the fixture records for each click. The TreeMap sorts the labels, so the
 * key-set text has a fixed order.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Custom menu holds the commands of the settings under their labels
 * and runs them on the selected files.
 */
public class CustomMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WindowFixture w;

    @After
    public void close() throws Exception {
        w.close();
    }

    @Test(timeout = 60000)
    public void commandsRunOnTheSelectedFiles() throws Exception {
        w = new WindowFixture(tmp.getRoot());
        w.select("sci1.fits", "sci1.txt");
        // If no menu is labelled "Custom", custom stays null and doClick fails with a
        // NullPointerException.
        Map<String, JMenuItem> items = onEdt(() -> {
            JMenu custom = null;
            for (int i = 0; i < w.window.getJMenuBar().getMenuCount(); i++) {
                if ("Custom".equals(w.window.getJMenuBar().getMenu(i).getText())) custom = w.window.getJMenuBar().getMenu(i);
            }
            custom.doClick();
            Map<String, JMenuItem> m = new TreeMap<String, JMenuItem>();
            for (JMenuItem item : find(custom.getPopupMenu(), JMenuItem.class)) m.put(item.getText(), item);
            return m;
        });
        assertEquals("[Copy them, Retrieve Files]", items.keySet().toString());

        // The click is queued without waiting for it. The recorded output is read on the test
        // thread afterwards.
        SwingUtilities.invokeLater(items.get("Copy them")::doClick);
        // The expected argument text is the option followed by both paths, in selection order,
        // separated by single spaces.
        String files = w.path("sci1.fits") + " " + w.path("sci1.txt");
        assertEquals(Arrays.asList("-custom2 " + files), w.output(1));
        SwingUtilities.invokeLater(items.get("Retrieve Files")::doClick);
        // Only index 1 of output(2) is checked, which is the entry after the one asserted for the
        // first click.
        assertEquals("-retrieve " + files, w.output(2).get(1));
    }
}
