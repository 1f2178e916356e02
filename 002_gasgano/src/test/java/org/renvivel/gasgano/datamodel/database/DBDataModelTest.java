package org.renvivel.gasgano.datamodel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.h2.tools.RunScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.gui.DBTreeTableModel;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * The database browser's model on H2 with the sample rows of stubs/db, reached
 * through the Sybase driver stand-in: programs, their observations and frames.
 */
public class DBDataModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void browsesProgramsObservationsAndFrames() throws Exception {
        String url = "jdbc:sybase:Tds:mem:observations";
        File settings = tmp.newFile("gasgano.properties");
        Files.write(settings.toPath(), ("DBOBS_SERVER_URL=" + url + "\nDBOBS_USERID=sa\n"
            + "DBOBS_PERIOD=080\nDBOBS_INSTRUMENT=All\nDB_INSTRUMENTS=SPECTRO;IMAGER\n").getBytes());
        GasProp gp = new GasProp(settings);
        GasProp.setProperties(gp);
        PropertyDB.getInstance().setPropertySource(gp);

        Class.forName("com.sybase.jdbc.SybDriver");
        // The in-memory database lives while this connection is open.
        try (Connection c = DriverManager.getConnection(url, "sa", "pw")) {
            RunScript.execute(c, new InputStreamReader(getClass().getResourceAsStream(
                "/org/renvivel/gasgano/datamodel/database/observations.sql")));
            RunScript.execute(c, new FileReader("stubs/db/observations.sql"));

            DBDataModel dm = new DBDataModel();
            dm.setDefaultFileDescription(new DBFileDescription());
            dm.setPasswordSource(new PasswordSource() {
                public String getPassword(String user, String prompt, String key) { return "pw"; }
                public String popupPasswordPrompt(String user, String prompt, String key) { return "pw"; }
            });
            assertTrue(dm.getErrorMessage(), dm.init());
            assertEquals(1, dm.getProgramCount());

            // Expanding the tree loads the program's observations, then the observation's frames.
            DBTreeTableModel model = new DBTreeTableModel(dm);
            JTree[] tree = new JTree[1];
            SwingUtilities.invokeAndWait(() -> {
                tree[0] = new JTreeTable(model).getTree();
                model.setTree(tree[0]);
                tree[0].addTreeExpansionListener(model);
                tree[0].expandRow(1);                    // 080.A-0001(A): 200, 201
                tree[0].expandRow(2);                    // 200: two frames
                tree[0].collapseRow(2);
                tree[0].expandRow(2);                    // again: no placeholder left
            });
            assertEquals(6, tree[0].getRowCount());
            assertEquals("200 bias_set", tree[0].getPathForRow(2).getLastPathComponent().toString());

            Vector leaves = model.getAllTheLeaves(model.getRoot());
            assertEquals(2, leaves.size());

            DBOBComponent frame = (DBOBComponent) leaves.elementAt(0);
            assertEquals("SPEC.2007-10-01T01:00:00.000.fits", frame.getId());
            assertEquals("TEL1", frame.getTelescope());
            assertEquals("SPECTRO", frame.getDisplayData()[1]);     // CLASSIFICATION;INSTRUME;DATE-OBS

            // The keywords of one frame, from data_products and the extension table.
            dm.selectSingleFrame(frame);
            assertEquals("bias_set", frame.getKeyword("OBS.NAME").getValue());
            assertEquals("BIAS", frame.getKeyword("DPR.TYPE").getValue());
            assertEquals("1", frame.getKeyword("DET.NDIT").getValue());
            dm.cleanup();
        }
    }
}
