/*
 * Writes five FITS files into one program and observation, points the settings loader at a
 * properties file, then updates the shared data model and prints the observation's subtree as
 * indented lines. UVES is the one instrument given a grouping keyword, so its files are filed
 * under DPR.TYPE value nodes, while the OTHER files sit directly under the observation. With
 * MJD_SORTING on, each list is ordered by MJD-OBS: e (53398.0) before d (53399.0), and b (53400.1)
 * before a (53400.3).
 */
package org.renvivel.gasgano;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Rules of the display settings in the data model: an instrument's grouping
 * keywords file its FITS files into groups of their values, MJD_SORTING
 * orders files by MJD-OBS, and files without the keywords stay as they are.
 */
public class InstrumentGroupingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The MJD is written as a bare numeric header value, so it is read as a number rather than as
     * a string.
     */
    private void fits(String name, String instrument, String dprType, String mjd) throws Exception {
        TestData.write(new File(tmp.getRoot(), name), TestData.unit(
            "SIMPLE  =                    T", "BITPIX  =                    8", "NAXIS   =                    0",
            "INSTRUME= '" + instrument + "'", "MJD-OBS =         " + mjd,
            TestData.hierarch("OBS PROG ID", "075.C-0003(C)"), TestData.hierarch("OBS ID", "300"),
            TestData.hierarch("DPR TYPE", dprType)));
    }

    /** The tree below a node, as "label" lines, two spaces per level. */
    private static void tree(Object node, String indent, List<String> lines) {
        // An Observation lists its children through getDescendants, a group node is itself a
        // SortedHashtable, and anything else is a leaf. Leaves are reduced to the file name, so
        // the temporary path does not show up in the lines.
        lines.add(indent + node);
        SortedHashtable children = (node instanceof Observation) ? ((Observation) node).getDescendants()
            : (node instanceof SortedHashtable) ? (SortedHashtable) node : null;
        for (int i = 0; children != null && i < children.size(); i++) {
            Object child = children.elementAt(i);
            tree(child instanceof SortedHashtable ? child : new File(child.toString()).getName(), indent + "  ", lines);
        }
    }

    @Test
    public void groupsByKeywordValuesAndSortsByMjd() throws Exception {
        fits("a.fits", "UVES", "OBJECT", "53400.3");
        fits("b.fits", "UVES", "OBJECT", "53400.1");
        fits("c.fits", "UVES", "SKY", "53400.2");
        fits("d.fits", "OTHER", "OBJECT", "53399.0");
        fits("e.fits", "OTHER", "OBJECT", "53398.0");
        Properties settings = new Properties();
        settings.setProperty("DATA_FILES", tmp.getRoot().getPath());
        settings.setProperty("INSTRUMENTS", "UVES");
        settings.setProperty("INSTRUMENT_GROUPING.UVES", "DPR.TYPE");
        settings.setProperty("MJD_SORTING", "true");
        settings.setProperty("SHORT_FILENAME", "true");
        File file = new File(tmp.getRoot(), "gasgano.properties");
        try (FileOutputStream out = new FileOutputStream(file)) { settings.store(out, null); }
        // The system property is set before getProperties is called, so the settings file written
        // above is the one in use when the data model is built.
        System.setProperty("gasgano.properties", file.getPath());
        org.renvivel.gasgano.properties.GasProp.getProperties();

        DFSDataModel dm = DFSDataModel.getDataModel();
        dm.update();
        List<String> lines = new ArrayList<String>();
        tree(((Program) dm.getProgramSet().get("075.C-0003(C)")).findObservation("300"), "", lines);
        // Expected layout: the two OTHER files come first in MJD order, then one group for each
        // DPR.TYPE value; c.fits, the only SKY file, gets a group of its own.
        assertEquals(String.join("\n", "300", "  e.fits", "  d.fits", "  DPR.TYPE = OBJECT", "    b.fits",
                                 "    a.fits", "  DPR.TYPE = SKY", "    c.fits"), String.join("\n", lines));
    }
}
