/*
 * Checks that with rbs.await.required.files on, a single-pass run holds an RB whose raw file does
 * not exist yet, marking it .rP, and finishes it as .rX with exit status 0 once the file is
 * written.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** With rbs.await.required.files an RB waits for its raw file, then runs. */
public class RBSAwaitRequiredFilesTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rbWaitsForItsRawFile() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot(), "rbs.await.required.files=true" );
    bed.instrument( "INSTA" );
    // The raw file is only named here, not created, so the RB starts with its required file
    // missing.
    final File raw = new File( folder.getRoot(), "raw.fits" );
    bed.rb( bed.rbDirectory, "waiting.rb", "INSTA", raw, "RAW" );

    final Process process = bed.start( "--config", bed.configurationFile.getPath(), "--single-pass" );
    try
      {
      // A false result means the child JVM is still running after three seconds, so the single
      // pass has not ended while the file was missing.
      assertFalse( bed.log(), process.waitFor( 3, TimeUnit.SECONDS ) );
      assertTrue( new File( bed.rbDirectory, "waiting.rP" ).isFile() );
      // The test bed sets a one-second required-file polling interval, so a later poll can find
      // the file well inside the 20 seconds.
      RBSTestBed.write( raw, "raw" );
      assertTrue( bed.log(), process.waitFor( 20, TimeUnit.SECONDS ) );
      assertEquals( bed.log(), 0, process.exitValue() );
      assertTrue( new File( bed.rbDirectory, "waiting.rX" ).isFile() );
      }
    finally
      {
      // Runs in finally so the child JVM never outlives a failed assertion.
      process.destroyForcibly();
      }
    }
  }
