/*
 * Writes small FITS files as 80-character cards in 2880-character blocks, runs the header lister
 * with System.out captured, and checks the text it prints. One test lists a file that has one
 * image extension and then counts the extensions of two files; the other checks the status and
 * message for a file that does not exist.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FITS header lister (FitsFile's main).
 */
public class FitsFileTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A header unit of the given cards, padded to whole FITS blocks. */
    private static String unit(String... cards) {
        StringBuilder sb = new StringBuilder();
        for (String card : cards) {
            sb.append(String.format("%-80s", card));
        }
        sb.append(String.format("%-80s", "END"));
        // For example, three cards plus END take 320 characters and are padded with 2560 spaces.
        while (sb.length() % 2880 != 0) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private String fitsFile(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return f.getPath();
    }

    private static String run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The print stream flushes as main prints, and finally puts the real System.out back even
        // when main throws.
        System.setOut(new PrintStream(out, true));
        try {
            FitsFile.main(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    public void listsPrimaryHeaderAndExtensions() throws Exception {
        // One block of spaces as the data of the 10-byte image extension.
        String image = new String(new char[2880]).replace('\0', ' ');
        String path = fitsFile("a.fits",
            unit("SIMPLE  =                    T", "BITPIX  =                    8",
                 "NAXIS   =                    0", "EXTEND  =                    T",
                 "RA      =                 10.5 / degrees",
                 "HIERARCH ESO TPL ID = 'UVES_bias' / template")
            + unit("XTENSION= 'IMAGE   '", "BITPIX  =                    8",
                   "NAXIS   =                    1", "NAXIS1  =                   10",
                   "EXTNAME = 'CHIP1   '")
            + image);
        // A primary header alone, with no EXTEND card and no extension.
        String noExt = fitsFile("b.fits", unit("SIMPLE  =                    T",
            "BITPIX  =                    8", "NAXIS   =                    0"));

        String out = run(path);
        // The HIERARCH ESO prefix is dropped and the space becomes a dot, so TPL ID is listed as
        // TPL.ID with the quotes and the comment removed; name and value are separated by three
        // tabs.
        assertTrue(out, out.contains("TPL.ID\t\t\tUVES_bias\n"));
        // RA is turned from degrees to hours: 10.5 divided by 15 is 0.7 hours, which is 00:42:00.
        assertTrue(out, out.contains("RA\t\t\t00:42:00\n"));
        // Extensions are numbered from 1, and the padded quoted value IMAGE is printed trimmed.
        assertTrue(out, out.contains("Extension 1\nXTENSION\t\t\tIMAGE\n"));
        assertTrue(out, out.contains("EXTNAME\t\t\tCHIP1\n"));

        // With -summary, each file gives its extension count: 1 for a.fits and 0 for b.fits.
        out = run("-summary", path, noExt);
        assertTrue(out, out.contains("Found 1 extensions."));
        assertTrue(out, out.contains("Found 0 extensions."));
    }

    @Test
    public void aMissingFileHasTheReadErrorStatus() {
        FitsFile file = new FitsFile(new File(tmp.getRoot(), "none.fits").getPath());
        // 2 is the status that the constructor leaves for a file it cannot read.
        assertEquals(2, file.getStatus());
        assertTrue(run(file.getPathString()).contains("none.fits: " + file.getStringStatus()));
    }
}
