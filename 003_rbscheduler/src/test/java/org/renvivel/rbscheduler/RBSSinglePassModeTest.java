package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Single-pass mode runs what is in the RB directory, after recovering RBs left in progress. */
public class RBSSinglePassModeTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void receivedAndRecoveredRBsAreRun() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot() );
    bed.instrument( "INSTA" );
    final File raw = folder.newFile( "raw.fits" );
    bed.rb( bed.rbDirectory, "new.rb", "INSTA", raw, "RAW" );
    // Left in progress by an earlier run.
    bed.rb( bed.rbDirectory, "left.rP", "INSTA", raw, "RAW" );

    final int status = bed.run( "--config", bed.configurationFile.getPath(), "--single-pass" );
    assertEquals( bed.log(), 0, status );

    assertTrue( bed.log(), new File( bed.rbDirectory, "new.rX" ).isFile() );
    assertTrue( bed.log(), new File( bed.rbDirectory, "left.rX" ).isFile() );
    assertTrue( new File( bed.productDirectory, "left_1.dat" ).isFile() );
    }
  }
