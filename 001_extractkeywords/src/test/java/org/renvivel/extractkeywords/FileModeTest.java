/*
 * Drives ExtractKeywords end to end in FILE mode. writeFits and config build the inputs in a
 * temporary folder. run then parses "-c file" into an EKConfiguration and executes it. The tests
 * read the tab-separated row files, each named after the product's ARCFILE value without ".fits",
 * with one line per card and END lines left out. The helpers are static so that DBModeTest and
 * ConfigurationErrorsTest can reuse them.
 */
package org.renvivel.extractkeywords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FILE mode over two FITS files and one .hdr file, then a second run.
 */
public class FileModeTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes a FITS file: each HDU's cards, END, and a data unit of dataBytes[i] bytes. */
  static void writeFits(File f, int[] dataBytes, String[]... hdus) throws IOException {
    FileOutputStream out = new FileOutputStream(f);
    for (int i = 0; i < hdus.length; i++) {
      StringBuilder sb = new StringBuilder();
      for (String card : hdus[i]) {
        // Each card is padded with blanks to 80 characters.
        sb.append(String.format("%-80s", card));
      }
      sb.append(String.format("%-80s", "END"));
      // Pads the header to a multiple of 2880 characters. For example, 8 cards plus END make 720
      // characters, padded up to 2880.
      while (sb.length() % 2880 != 0) {
        sb.append(' ');
      }
      out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
      // Rounds the data unit up to whole 2880-byte blocks of zeros: 10 or 24 bytes become 2880,
      // and 0 stays 0.
      out.write(new byte[(dataBytes[i] + 2879) / 2880 * 2880]);
    }
    out.close();
  }

  /**
   * Writes ek.properties in dir with one key=value per line, replacing any earlier file.
   */
  static File config(File dir, String... lines) throws IOException {
    File f = new File(dir, "ek.properties");
    Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  /**
   * initConfig must run before ExtractKeywords is built from the configuration.
   */
  static void run(File config) throws Exception {
    EKConfiguration c = new EKConfiguration();
    c.initConfig(new String[] {"-c", config.getPath()});
    new ExtractKeywords(c).execute();
  }

  @Test
  public void writesOneRowFilePerProductAndSkipsThemOnTheSecondRun() throws Exception {
    File in = tmp.newFolder("in");
    File out = tmp.newFolder("out");
    writeFits(new File(in, "a.fits"), new int[] {10, 24},
        new String[] {"SIMPLE  =                    T", "BITPIX  =                    8", "NAXIS   =                    1",
            "NAXIS1  =                   10", "EXTEND  =                    T",
            "ARCFILE = 'INST.2010-01-02T15:04:05.678.fits' / archive file",
            "HIERARCH ESO DET DIT = 1.5 / integration time", "COMMENT just a comment"},
        new String[] {"XTENSION= 'IMAGE   '", "BITPIX  =                  -32", "NAXIS   =                    2",
            "NAXIS1  =                    2", "NAXIS2  =                    3", "PCOUNT  =                    0",
            "GCOUNT  =                    1", "EXTNAME = 'SCI'"});
    writeFits(new File(in, "b.fits"), new int[] {0},
        new String[] {"SIMPLE  =                    T", "BITPIX  =                    8", "NAXIS   =                    0",
            "ARCFILE = 'INST.2010-01-03T01:00:00.000.fits'"});
    Files.write(new File(in, "c.hdr").toPath(), String.join("\n", "SIMPLE  =                    T",
        "ARCFILE = 'INST.2010-01-04T02:00:00.000.fits'", "BIG     = 12345.1234567890123456789 / more than 15 decimals",
        "SMALL   = 0.1234567890123456789", "END", "XTENSION= 'BINTABLE'", "EXTNAME = 'TAB'", "END").getBytes(StandardCharsets.ISO_8859_1));
    // The input is a directory, so all three files in it are read.
    File config = config(tmp.getRoot(), "ek.output.mode=FILE", "ek.output.dir=" + out, "ek.input.file=" + in);

    run(config);

    List<String> a = Files.readAllLines(new File(out, "INST.2010-01-02T15:04:05.678").toPath());
    // 8 cards in the primary HDU plus 8 in the IMAGE extension.
    assertEquals(16, a.size());
    assertTrue(a.get(6).startsWith("INST.2010-01-02T15:04:05.678\tINST\t"));
    // The last two numbers are the card's position in its HDU and the HDU's number. The HIERARCH
    // card is card 6 of HDU 0, and EXTNAME below is card 7 of HDU 1.
    assertTrue(a.get(6).endsWith("\t0\tESO DET DIT\t\t1.5\t1.5\tintegration time\tF\t6\t0\t"));
    assertTrue(a.get(7).contains("\tCOMMENT\t\t\t\tjust a comment\tC\t7\t0\t"));
    assertTrue(a.get(15).contains("\tEXTNAME\t\t\tSCI\t\tC\t7\t1\t"));
    // b.fits holds four cards.
    assertEquals(4, Files.readAllLines(new File(out, "INST.2010-01-03T01:00:00.000").toPath()).size());
    List<String> c = Files.readAllLines(new File(out, "INST.2010-01-04T02:00:00.000").toPath());
    // Six cards: SIMPLE, ARCFILE, BIG, SMALL, XTENSION and EXTNAME. In .hdr input, cards are
    // separated by newlines rather than 80-column padding.
    assertEquals(6, c.size());
    // The numeric column has 15 decimals, while the next column keeps the full text.
    assertTrue(c.get(2).contains("\tBIG\t\t12345.123456789011000\t12345.1234567890123456789\tmore than 15 decimals\tP\t"));
    // 0.1234567890123456789 becomes 0.123456789012346 at 15 decimals.
    assertTrue(c.get(3).contains("\tSMALL\t\t0.123456789012346\t"));
    assertTrue(c.get(5).contains("\tEXTNAME\t\t\tTAB\t\tC\t1\t1\t"));

    File b = new File(out, "INST.2010-01-03T01:00:00.000");
    // Replaces b's row file with a marker; if it survives the second run, that product was
    // skipped.
    Files.write(b.toPath(), "kept".getBytes(StandardCharsets.US_ASCII));
    run(config);
    assertEquals("kept", new String(Files.readAllBytes(b.toPath()), StandardCharsets.US_ASCII));
  }

  @Test
  public void arcfileWithoutPrefixDateLeavesInstrumentAndTimeEmptyAndNullTextIsKept() throws Exception {
    File in = tmp.newFolder("in");
    File out = tmp.newFolder("out");
    Files.write(new File(in, "a.hdr").toPath(), String.join("\n", "SIMPLE  =                    T",
        "ARCFILE = 'first.fits'", "OBJECT  = 'null point' / not nullable", "END").getBytes(StandardCharsets.ISO_8859_1));
    Files.write(new File(in, "b.hdr").toPath(), String.join("\n", "SIMPLE  =                    T",
        "ARCFILE = 'INST.2010-01-03T01:00:00.000.fits'", "END").getBytes(StandardCharsets.ISO_8859_1));
    Files.write(new File(in, "c.hdr").toPath(), String.join("\n", "SIMPLE  =                    T",
        "ARCFILE = 'third.fits'", "END").getBytes(StandardCharsets.ISO_8859_1));

    run(config(tmp.getRoot(), "ek.output.mode=FILE", "ek.output.dir=" + out, "ek.input.file=" + in));

    // 'first.fits' has no prefix or date, so the file is named "first" and the prefix and time
    // fields stay empty.
    List<String> a = Files.readAllLines(new File(out, "first").toPath());
    assertEquals(3, a.size());
    assertTrue(a.get(0).startsWith("first\t\t\t0\tSIMPLE\t"));
    assertTrue(a.get(2).endsWith("\tOBJECT\t\t\tnull point\tnot nullable\tC\t2\t0\t"));
    // A well-formed ARCFILE read after a bad one still gets its prefix. The bad third file gets
    // empty fields again, so nothing carries over between products.
    assertTrue(Files.readAllLines(new File(out, "INST.2010-01-03T01:00:00.000").toPath()).get(0)
        .startsWith("INST.2010-01-03T01:00:00.000\tINST\t"));
    assertTrue(Files.readAllLines(new File(out, "third").toPath()).get(0).startsWith("third\t\t\t0\tSIMPLE\t"));
  }
}
