package org.renvivel.gasgano.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * The settings file: keys it lacks take their defaults, and lists survive a save.
 */
public class GasPropTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingKeysTakeDefaultsAndListsSurviveASave() throws Exception {
        File file = new File(tmp.getRoot(), "gasgano.properties");
        Files.write(file.toPath(), Arrays.asList("VERBOSE_LEVEL=3", "INSTRUMENTS=UVES;FORS1",
                "INSTRUMENT_GROUPING.UVES=DET.WIN1.BINX, INS.MODE"));
        GasProp prop = new GasProp(file);
        assertEquals("3", prop.getProperty("VERBOSE_LEVEL"));
        assertEquals("true", prop.getProperty("SHORTEN_FILES_PATH"));
        assertEquals("All", prop.getProperty("DBOBS_PERIOD"));
        Keyword[] grouping = prop.getInstrumentGrouping("UVES");
        assertEquals("INS.MODE", grouping[1].getName());
        assertNull(prop.getInstrumentGrouping("FORS1"));

        prop.fsDisplayColumns.addElement("TPL.ID");
        prop.put("MJD_SORTING", "true");
        prop.saveProperties();
        GasProp again = new GasProp(file);
        assertEquals(prop.fsDisplayColumns, again.fsDisplayColumns);
        assertEquals(prop.instrumentGrouping, again.instrumentGrouping);
        assertEquals("true", again.getProperty("MJD_SORTING"));
    }
}
