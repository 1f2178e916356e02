/*
 * Builds results models straight from buffer files, with no main window, after making a fresh
 * settings file current for both GasProp and PropertyDB. The first test adds two FITS files to the
 * shared data model and selects every frame row. rtt_missing has no loaded file and rtt_a is
 * selected twice, yet only a and b come back, in that order. The second test checks paths to the
 * root, runs expand all on the event thread and records the thread of each expansion, then counts
 * leaves before and after grouping by level 1.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.gui.ResultsTreeTableModel;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The results browser: the frames of a results buffer, selected in the tree,
 * lead to the loaded files of the same name.
 */
public class ResultsTreeTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void selectedFramesGiveTheLoadedFiles() throws Exception {
        // A fresh settings object over a file in the temporary folder becomes current for both
        // lookups before any model is built.
        GasProp gp = new GasProp(new File(tmp.getRoot(), "gasgano.properties"));
        GasProp.setProperties(gp);
        PropertyDB.getInstance().setPropertySource(gp);
        File a = TestData.fits(tmp.getRoot(), "rtt_a.fits", "080.A-0001(A)", "300", "UT1", "BIAS", null);
        File b = TestData.fits(tmp.getRoot(), "rtt_b.fits", "080.A-0001(A)", "300", "UT1", "BIAS", null);
        // The files are added to the shared data model; the frames look up their loaded files
        // there by name.
        DFSDataModel.getDataModel().addFiles(Arrays.asList(a, b));

        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\nrtt_a\nrtt_missing\n\t[LABEL]\n\trtt_b\n\trtt_a\n\n".getBytes());
        ResultsModel rm = new ResultsModel(new BufferedReader(new FileReader(buffer)));
        ResultsTreeTableModel model = new ResultsTreeTableModel(rm);
        // An array holds the table so that the lambda run on the event thread can assign it.
        ResultsTreeTable[] table = new ResultsTreeTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new ResultsTreeTable(model);
            // The model is linked to the tree that shows it, after the table is created.
            model.setTree(table[0].getTree());
            // Expanding adds rows right after the current one and the count is read again on each
            // pass, so nested levels are opened as the loop reaches them.
            for (int r = 0; r < table[0].getTree().getRowCount(); r++) {
                table[0].getTree().expandRow(r);
            }
            // Every frame row: rtt_a, rtt_missing, and under [LABEL] rtt_a and rtt_b.
            for (int r = 0; r < table[0].getTree().getRowCount(); r++) {
                if (table[0].getTree().getPathForRow(r).getLastPathComponent().toString().startsWith("rtt_")) {
                    table[0].getTree().addSelectionRow(r);
                }
            }
        });

        // Called after invokeAndWait has returned, when the selection is complete.
        List<OBComponent> selected = table[0].getSelectedOBComponents();
        assertEquals(2, selected.size());
        // The component ids are canonical paths of the loaded files.
        assertEquals(a.getCanonicalPath(), selected.get(0).getId());
        assertEquals(b.getCanonicalPath(), selected.get(1).getId());
    }

    /**
     * The path of a reference and of a label; expand all expands every node on the event thread;
     * with another grouping level the root has no leaves.
     */
    @Test
    public void pathsExpandAllAndLeaves() throws Exception {
        GasProp gp = new GasProp(new File(tmp.getRoot(), "gasgano.properties"));
        GasProp.setProperties(gp);
        PropertyDB.getInstance().setPropertySource(gp);
        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\nrx_a\n\t[LABEL]\n\trx_b\n".getBytes());
        ResultsModel rm = new ResultsModel(new BufferedReader(new FileReader(buffer)));
        ResultsTreeTableModel model = new ResultsTreeTableModel(rm);
        ResultsContainer ref = rm.getReferenceAt(0);
        ResultsContainer label = ref.getLabelAt(0);
        // getPathToRoot starts at the model root: [root, ref] for the reference, and [root, ref,
        // label] for the label.
        assertEquals(Arrays.asList(model.getRoot(), ref), Arrays.asList(model.getPathToRoot(ref)));
        assertEquals(Arrays.asList(model.getRoot(), ref, label), Arrays.asList(model.getPathToRoot(label)));

        ResultsTreeTable table = GasganoDisplayTest.onEdt(() -> {
            ResultsTreeTable t = new ResultsTreeTable(model);
            model.setTree(t.getTree());
            return t;
        });
        // Expansion events are recorded on the event thread and read on the test thread, so a
        // synchronized Vector is used.
        List<Boolean> onEdt = new Vector<Boolean>();
        table.getTree().addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) { onEdt.add(SwingUtilities.isEventDispatchThread()); }
            public void treeCollapsed(TreeExpansionEvent e) { }
        });
        GasganoDisplayTest.onEdt(() -> { model.expandAllTheNodes(0); return null; });
        // root, Ref 0, rx_a, [LABEL], rx_b
        GasganoDisplayTest.waitFor(() -> table.getTree().getRowCount() == 5 ? "" : null);
        // At least one expansion must have happened, and none of them off the event thread.
        assertTrue(onEdt.toString(), !onEdt.isEmpty() && !onEdt.contains(Boolean.FALSE));

        // Two leaves: rx_a and rx_b.
        assertEquals(2, model.getAllTheLeaves(model.getRoot()).size());
        GasganoDisplayTest.onEdt(() -> { model.setGroupDataByLevel(1); return null; });
        // After grouping by level 1, the same root reports no leaves of its own.
        assertEquals(0, model.getAllTheLeaves(model.getRoot()).size());
    }
}
