/*
 * Checks that EKConfiguration.initConfig refuses bad input in two ways. With no options, or with
 * an unknown one, the usage text appears on standard output. A configuration naming only
 * ek.input.file fails with the internal configuration message and prints no usage text.
 * failingInitConfig captures standard output around one call and appends the exception message, so
 * each test checks a single string.
 */
package org.renvivel.extractkeywords;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command-line errors print the help; a FILE mode configuration without ek.output.dir is
 * refused and nothing is written.
 */
public class ConfigurationErrorsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Only Exception is caught, so the AssertionError from fail() reaches the test. The finally
   * block puts the real System.out back whichever way the call ends.
   */
  private static String failingInitConfig(String... arguments) {
    PrintStream stdout = System.out;
    ByteArrayOutputStream help = new ByteArrayOutputStream();
    System.setOut(new PrintStream(help));
    try {
      new EKConfiguration().initConfig(arguments);
      fail("initConfig accepted " + String.join(" ", arguments));
    } catch (Exception e) {
      return help.toString() + e.getMessage();
    } finally {
      System.setOut(stdout);
    }
    return null;
  }

  @Test
  public void missingOrUnknownOptionPrintsTheHelp() {
    // No arguments at all, so -c is missing.
    assertTrue(failingInitConfig().startsWith("Usage: ExtractKeywords -c FILE"));
    // A valid -c is followed by the unknown option -z.
    assertTrue(failingInitConfig("-c", "x", "-z").startsWith("Usage: ExtractKeywords -c FILE"));
  }

  @Test
  public void fileModeWithoutOutputDirectoryIsRefused() throws Exception {
    File in = tmp.newFolder("in");
    // One HDU with no data unit, since dataBytes is {0}.
    FileModeTest.writeFits(new File(in, "b.fits"), new int[] {0}, new String[] {"SIMPLE  =                    T",
        "BITPIX  =                    8", "NAXIS   =                    0", "ARCFILE = 'INST.2010-01-03T01:00:00.000.fits'"});
    File config = FileModeTest.config(tmp.getRoot(), "ek.input.file=" + in);
    String result = failingInitConfig("-c", config.getPath());
    // The whole result is passed as the assertion message, so a failure shows what was printed.
    assertTrue(result, result.endsWith("unable to perform internal configuration."));
    assertTrue(!result.contains("Usage"));
  }
}
