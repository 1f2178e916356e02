/*
 * Runs six RBs, three for each of two instruments, in a single pass with at most one job at a time
 * and no parallel RBs, and expects every RB to end as .rX. The work directory of RB a1 is then
 * checked stage by stage, through the stdout file of each job: setup, opening, two main jobs in
 * their own subdirectories, closing and cleanup.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job stages and limits. With two instruments and rbs.allow.parallel.rbs=false the RBs of
 * both all complete, each through its setup, opening, main, closing and cleanup jobs.
 */
public class RBSTwoInstrumentsTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rbsOfBothInstrumentsComplete() throws Exception
    {
    // One job at a time and no parallel RBs make the two instruments' RBs share one slot. The env
    // wrapper runs each command it is given unchanged, so the job output stays as the asserts
    // expect.
    final RBSTestBed bed = new RBSTestBed( folder.getRoot(), "rbs.allow.parallel.rbs=false",
                                           "rbs.maximum.parallel.jobs=1",
                                           "rbs.run.setup.job=true", "rbs.setup.job.command=/bin/echo setup $RB_NAME",
                                           "rbs.run.cleanup.job=true", "rbs.cleanup.job.command=/bin/echo cleanup",
                                           "rbs.use.process.wrapper.command=true", "rbs.process.wrapper.command=env" );
    // Only INSTA gets the extra stages and two main jobs per RB. INSTB keeps the defaults, so both
    // kinds of instrument run in the same pass.
    bed.instrument( "INSTA", "rbs.instrument.main.jobs.per.rb=2", "rbs.instrument.use.main.job.subdirectories=true",
                    "rbs.instrument.run.opening.job=true", "rbs.instrument.opening.job.command=/bin/echo opening",
                    "rbs.instrument.run.closing.job=true", "rbs.instrument.closing.job.command=/bin/echo closing" );
    bed.instrument( "INSTB" );
    // The same raw file is the input of all six RBs.
    final File raw = folder.newFile( "raw.fits" );
    for ( int i = 1; i <= 3; i++ )
      {
      bed.rb( bed.rbDirectory, "a" + i + ".rb", "INSTA", raw, "RAW" );
      bed.rb( bed.rbDirectory, "b" + i + ".rb", "INSTB", raw, "RAW" );
      }

    final int status = bed.run( "--config", bed.configurationFile.getPath(), "--single-pass" );
    assertEquals( bed.log(), 0, status );

    for ( int i = 1; i <= 3; i++ )
      {
      assertTrue( bed.log(), new File( bed.rbDirectory, "a" + i + ".rX" ).isFile() );
      assertTrue( bed.log(), new File( bed.rbDirectory, "b" + i + ".rX" ).isFile() );
      }
    final File a1 = new File( bed.workDirectory, "a1" );
    // $RB_NAME expands to the RB name without its extension, so echo writes "setup a1" and a
    // newline.
    assertEquals( "setup a1\n", read( new File( a1, "RBS_SETUP_JOB.stdout" ) ) );
    assertEquals( "opening\n", read( new File( a1, "RB_OPENING_JOB.stdout" ) ) );
    // With main-job subdirectories, main job instance n runs in mainn, e.g. main1 and main2 for
    // two jobs per RB.
    assertTrue( new File( a1, "main1/RB_MAIN_JOB-1.stdout" ).isFile() );
    assertTrue( new File( a1, "main2/RB_MAIN_JOB-2.stdout" ).isFile() );
    assertEquals( "closing\n", read( new File( a1, "RB_CLOSING_JOB.stdout" ) ) );
    assertEquals( "cleanup\n", read( new File( a1, "RBS_CLEANUP_JOB.stdout" ) ) );
    // The _2 suffix matches the second main job instance, as good_1.dat does for the single
    // instance in the named-RB test.
    assertTrue( new File( bed.productDirectory, "a1_2.dat" ).isFile() );
    }

  /**
   * Decodes the file with the platform default charset.
   */
  private static String read( final File file ) throws Exception
    {
    return new String( Files.readAllBytes( file.toPath() ) );
    }
  }
