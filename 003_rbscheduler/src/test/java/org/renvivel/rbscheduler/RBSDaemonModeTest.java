/*
 * Starts the scheduler with neither --single-pass nor --named-rbs, and expects it to run an RB
 * that arrives later and to stay alive afterwards.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Daemon mode runs an RB that arrives while it runs, and keeps running. */
public class RBSDaemonModeTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void arrivingRBIsRun() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot() );
    bed.instrument( "INSTA" );
    final File raw = folder.newFile( "raw.fits" );
    final Process process = bed.start( "--config", bed.configurationFile.getPath() );
    try
      {
      // Lets the scheduler start and poll before the RB appears.
      Thread.sleep( 1500 );
      // The RB is written under a .tmp name outside rbDirectory, then renamed in, so the scheduler
      // never sees a half-written .rb file.
      bed.rb( folder.getRoot(), "late.tmp", "INSTA", raw, "RAW" )
         .renameTo( new File( bed.rbDirectory, "late.rb" ) );
      // await checks every 100 ms, for up to 20 seconds.
      assertTrue( bed.log(), RBSTestBed.await( new File( bed.rbDirectory, "late.rX" ), 20 ) );
      assertTrue( bed.log(), process.isAlive() );
      }
    finally
      {
      process.destroyForcibly();
      }
    }
  }
