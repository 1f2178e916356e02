package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.dfs.services.gui.FileImageDisplayService;

/**
 * The toolbar's viewer button sends several FITS files to the cube
 * viewer, and a display request through the service ("Auto Display") reaches
 * the main window, which sends one file to the FITS viewer.
 */
public class ExternalViewerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WindowFixture w;

    @After
    public void close() throws Exception {
        w.close();
    }

    @Test(timeout = 60000)
    public void viewerButtonAndDisplayService() throws Exception {
        w = new WindowFixture(tmp.getRoot());
        w.select("bias1.fits", "flat1.fits");
        w.pressTool("External Viewer");
        assertEquals(Arrays.asList("-cube " + w.path("bias1.fits") + " " + w.path("flat1.fits")),
                     w.output(1));

        SwingUtilities.invokeLater(() -> FileImageDisplayService.getInstance()
            .displayFile(w.window, new String[] {w.path("sci1.fits")}, true));
        assertEquals("-single " + w.path("sci1.fits"), w.output(2).get(1));
    }
}
