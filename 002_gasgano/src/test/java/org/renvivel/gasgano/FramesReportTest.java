/*
 * Drives the report toolbar action end to end: a keyword list file is written, loaded into the
 * loader dialog and confirmed, then the ReportViewer text is checked, saved through Save As and a
 * file chooser, and compared with the file on disk. It reuses the event-thread helpers of
 * GasganoDisplayTest, so Swing state is read through onEdt and new windows are awaited through
 * waitFor. A reflective call to the viewer's private printString checks how long fields wrap when
 * printing, and a second test builds a FitsFileReport directly from a mix of keyword blocks and a
 * FITS file.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFileReport;
import org.renvivel.gasgano.gui.KeywordListLoader;
import org.renvivel.gasgano.gui.ReportViewer;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;

/**
 * The toolbar's report button asks for a keyword list and shows a report
 * of the selected FITS files with those keywords as columns; Save As writes it.
 */
public class FramesReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WindowFixture w;

    @After
    public void close() throws Exception {
        if (w != null) w.close();
    }

    /** The first showing component of the type in any window. */
    static <T> T showing(Class<T> type) throws Exception {
        // Polls through waitFor, so it fails with "timed out" if nothing matching shows; a window
        // of the type is returned before its components are searched, and the first hit in
        // Window.getWindows order wins.
        return waitFor(() -> {
            for (Window win : Window.getWindows()) {
                if (!win.isShowing()) continue;
                if (type.isInstance(win)) return type.cast(win);
                // The loop returns on its first element, so only the first component found by the
                // depth-first search is used.
                for (T c : find(win, type)) return c;
            }
            return null;
        });
    }

    /** Presses the button of this text in the window holding the component. */
    static void press(Container in, String text) throws Exception {
        // The lookup runs on the event thread, but the click is queued with invokeLater so that a
        // modal dialog opened by the button does not block the test thread.
        AbstractButton b = onEdt(() -> {
            for (AbstractButton button : find(SwingUtilities.getWindowAncestor(in), AbstractButton.class)) {
                if (text.equals(button.getText())) return button;
            }
            return null;
        });
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test(timeout = 60000)
    public void reportOfTheSelectedFilesIsShownAndSaved() throws Exception {
        w = new WindowFixture(tmp.getRoot());
        File list = new File(tmp.getRoot(), "report.kwl");
        // Each line is a keyword followed by its column label, which is why DPR.TYPE appears as
        // the column "Type" in the report.
        Files.write(list.toPath(), "DPR.TYPE Type\nDATE-OBS Date\n".getBytes());
        // sci1.txt is selected as well, yet only the two FITS files appear as rows in the expected
        // report.
        w.select("bias1.fits", "flat1.fits", "sci1.txt");
        w.pressTool("Frames Report");

        KeywordListLoader loader = showing(KeywordListLoader.class);
        onEdt(() -> loader.getKeywordTable().readFile(list.getPath()));
        press(loader, "OK");

        ReportViewer viewer = showing(ReportViewer.class);
        String text = onEdt(() -> find(viewer.getContentPane(), JTextArea.class).get(0).getText());
        // Dates beginning with 2004- are replaced by DATE so the check does not depend on the
        // exact DATE-OBS values; the header still pads "Date" to the width of the real dates.
        assertTrue(text, text.replaceAll("2004-[0-9-]+", "DATE")
                   .contains("\nFILENAME   Type Date       \n\n"
                             + "bias1.fits BIAS DATE \nflat1.fits FLAT DATE \nEnd of Report"));

        File saved = new File(tmp.getRoot(), "saved.txt");
        // The viewer uses an AWT menu bar, so Save As is found by label prefix in its first menu
        // rather than by a Swing button search.
        Callable<MenuItem> saveAs = () -> {
            Menu file = viewer.getMenuBar().getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i).getLabel().startsWith("Save")) return file.getItem(i);
            }
            return null;
        };
        MenuItem item = onEdt(saveAs);
        // Queued after the current event because the handler opens a modal file chooser that would
        // otherwise hold this thread.
        SwingUtilities.invokeLater(() -> item.dispatchEvent(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
        JFileChooser chooser = showing(JFileChooser.class);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        // Saving may finish after approveSelection returns, so the test polls until the file
        // exists.
        waitFor(() -> saved.exists() ? "" : null);
        // The saved file holds the text area's text without its first character and with a
        // trailing newline added.
        assertEquals(text.substring(1) + "\n", new String(Files.readAllBytes(saved.toPath())));

        // Printing: a field without spaces wider than the page goes on, whole, on the next lines
        // (30-pixel margin, a pixel a character, 4 characters to a line).
        Method split = ReportViewer.class.getDeclaredMethod("printString", String.class, Graphics.class,
            int.class, int.class, int.class, int.class, int.class);
        split.setAccessible(true);
        List<String> drawn = new ArrayList<String>();
        // Records each string instead of drawing it, so the wrapped pieces can be compared in
        // order.
        Graphics g = new DebugGraphics() {
            public void drawString(String s, int x, int y) { drawn.add(s); }
        };
        // With a page width of 34 and the 30-pixel margin, 4 characters fit a line: "abcdefghij"
        // becomes abcd, efgh, ij and the call returns 3 lines.
        assertEquals(3, split.invoke(viewer, "abcdefghij", g, 0, 1, 10, 34, -1));
        // "klmno" likewise becomes klmn and o, giving 2.
        assertEquals(2, split.invoke(viewer, "klmno", g, 0, 1, 10, 34, -1));
        assertEquals(Arrays.asList("abcd", "efgh", "ij", "klmn", "o"), drawn);
    }

    /** A keyword set that is not a FITS file is reported with a blank file name. */
    @Test
    public void keywordSetsOtherThanFilesHaveNoFileName() throws Exception {
        File fits = TestData.fits(tmp.getRoot(), "bias1.fits", "060.A-9001(A)", "100", "ESO-VLT-U2", "BIAS", null);
        KeywordBlock block = new KeywordBlock();
        block.addKeyword(new Keyword("DPR.TYPE", "DARK"));
        // The keyword blocks, the keywords and the column labels are parallel Vectors; the same
        // block is listed twice to show that each non-file set gets its own row in place.
        FitsFileReport report = new FitsFileReport(
            new Vector(Arrays.asList(block, new FitsFile(fits.getPath()), block)),
            new Vector(Arrays.asList("DPR.TYPE")), new Vector(Arrays.asList("Type")));
        StringWriter out = new StringWriter();
        report.setPrintWriter(new PrintWriter(out));
        assertTrue(report.generateReport());
        // The blank name is padded to the width of "bias1.fits" plus one space, so the DARK values
        // line up under Type.
        assertTrue(out.toString(), out.toString().contains(
            "FILENAME   Type \n\n           DARK \nbias1.fits BIAS \n           DARK \nEnd of Report"));
    }
}
