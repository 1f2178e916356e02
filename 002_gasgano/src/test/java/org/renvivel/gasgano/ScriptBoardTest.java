package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.renvivel.gasgano.GasganoDisplayTest.find;
import static org.renvivel.gasgano.GasganoDisplayTest.onEdt;
import static org.renvivel.gasgano.GasganoDisplayTest.waitFor;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.gui.ScriptBoard;

/**
 * The toolbar button shows the script board with the scripts of
 * SCRIPTS_DIR; a script runs on the selected files; the button hides it.
 */
public class ScriptBoardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WindowFixture w;

    @After
    public void close() throws Exception {
        w.close();
    }

    @Test(timeout = 60000)
    public void scriptRunsOnTheSelectedFiles() throws Exception {
        w = new WindowFixture(tmp.getRoot());
        w.pressTool("Script Board");
        ScriptBoard board = waitFor(() -> {
            java.util.List<ScriptBoard> boards = find(w.window.getContentPane(), ScriptBoard.class);
            return (boards.size() == 1 && boards.get(0).isShowing()) ? boards.get(0) : null;
        });
        AbstractButton script = onEdt(() -> find(board, AbstractButton.class).get(0));
        assertEquals("args.sh", script.getText());

        w.select("bias1.fits", "flat1.fits");
        SwingUtilities.invokeLater(script::doClick);
        // The paths are shortened: the script runs in the files' directory.
        assertEquals(Arrays.asList("bias1.fits flat1.fits"), w.output(1));

        w.pressTool("Script Board");
        waitFor(() -> board.isShowing() ? null : "");
        assertFalse(onEdt(board::isShowing));
    }
}
