package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.properties.GasProp;

/**
 * Filing rules of the file-system data model that the tree rests on.
 */
public class DFSDataModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A text file read before its FITS file waits under "Unknown Program" and
     * joins the FITS file's observation when that arrives (the model's file
     * events are those the components listen for); when the FITS file goes,
     * the text file goes back.
     */
    @Test
    public void aTextFileFollowsItsFitsFile() throws Exception {
        GasProp.setProperties(new GasProp(new File(tmp.getRoot(), "none.properties")));
        File dir = tmp.newFolder("data");
        File text = new File(dir, "sci1.txt");
        java.nio.file.Files.write(text.toPath(), "notes\n".getBytes());
        DFSDataModel model = DFSDataModel.getDataModel();

        model.addFiles(Arrays.asList(text));
        assertNotNull(model.getProgramSet().get("Unknown Program"));

        File fits = new File(dir, "sci1.fits");
        String card = "HIERARCH ESO OBS PROG ID = '070.B-0002(B)'";
        StringBuilder header = new StringBuilder();
        for (String c : new String[] {"SIMPLE  =                    T", "BITPIX  =                    8",
                                      "NAXIS   =                    0", card,
                                      "HIERARCH ESO OBS ID = '200'", "END"}) {
            header.append(String.format("%-80s", c));
        }
        while (header.length() % 2880 != 0) header.append(' ');
        java.nio.file.Files.write(fits.toPath(), header.toString().getBytes("US-ASCII"));

        model.addFiles(Arrays.asList(fits));
        assertNull(model.getProgramSet().get("Unknown Program"));
        Observation obs = ((Program) model.getProgramSet().get("070.B-0002(B)")).findObservation("200");
        assertEquals(2, obs.getComponentCount());

        fits.delete();
        model.update();
        assertNull(model.getProgramSet().get("070.B-0002(B)"));
        assertEquals(1, ((Program) model.getProgramSet().get("Unknown Program")).findObservation("Unknown Observation")
                         .getComponentCount());
    }
}
