/*
 * Runs with rbs.maximum.parallel.jobs set to zero and expects the log to name the bad setting,
 * while the RB keeps its .rb extension, so nothing was processed.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A bad setting is reported and the program ends without processing. */
public class RBSConfigurationCheckTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void badSettingStopsBeforeProcessing() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot(), "rbs.maximum.parallel.jobs=0" );
    bed.instrument( "INSTA" );
    // The raw file exists, so a missing input cannot be why the RB stays untouched.
    bed.rb( bed.rbDirectory, "waiting.rb", "INSTA", folder.newFile( "raw.fits" ), "RAW" );

    // The exit status is not checked here, only the log and the RB file.
    bed.run( "--config", bed.configurationFile.getPath(), "--single-pass" );

    assertTrue( bed.log(), bed.log().contains( "[rbs.maximum.parallel.jobs] must be at least one" ) );
    assertTrue( new File( bed.rbDirectory, "waiting.rb" ).isFile() );
    }
  }
