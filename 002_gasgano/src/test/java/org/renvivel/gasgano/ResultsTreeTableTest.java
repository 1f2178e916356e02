package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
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
        GasProp gp = new GasProp(new File(tmp.getRoot(), "gasgano.properties"));
        GasProp.setProperties(gp);
        PropertyDB.getInstance().setPropertySource(gp);
        File a = TestData.fits(tmp.getRoot(), "rtt_a.fits", "080.A-0001(A)", "300", "UT1", "BIAS", null);
        File b = TestData.fits(tmp.getRoot(), "rtt_b.fits", "080.A-0001(A)", "300", "UT1", "BIAS", null);
        DFSDataModel.getDataModel().addFiles(Arrays.asList(a, b));

        File buffer = tmp.newFile("results.txt");
        Files.write(buffer.toPath(), "[REFERENCES]\nrtt_a\nrtt_missing\n\t[LABEL]\n\trtt_b\n\trtt_a\n\n".getBytes());
        ResultsModel rm = new ResultsModel(new BufferedReader(new FileReader(buffer)));
        ResultsTreeTableModel model = new ResultsTreeTableModel(rm);
        ResultsTreeTable[] table = new ResultsTreeTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new ResultsTreeTable(model);
            model.setTree(table[0].getTree());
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

        List<OBComponent> selected = table[0].getSelectedOBComponents();
        assertEquals(2, selected.size());
        assertEquals(a.getCanonicalPath(), selected.get(0).getId());
        assertEquals(b.getCanonicalPath(), selected.get(1).getId());
    }
}
