package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Named-RB mode runs the RBs given on the command line, then exits 0. */
public class RBSNamedRBModeTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void namedRBsAreRunLinkedAndRenamed() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot() );
    bed.instrument( "INSTA" );
    final File named = new File( bed.root, "named" );
    named.mkdir();
    final File raw = folder.newFile( "raw.fits" );
    bed.rb( named, "good.rb", "INSTA", raw, "RAW" );
    bed.rb( named, "bad.rb", "INSTA", raw, "FAIL" );

    // The RB files are named relative to the working directory of the program.
    final int status = bed.run( "--config", bed.configurationFile.getPath(), "--named-rbs",
                                         "named/good.rb", "named/bad.rb" );
    assertEquals( bed.log(), 0, status );

    assertTrue( new File( named, "good.rX" ).isFile() );
    assertTrue( new File( named, "bad.rZ" ).isFile() );
    assertTrue( new File( bed.workDirectory, "good/good.sof" ).isFile() );
    assertTrue( new File( bed.workDirectory, "good/RB_MAIN_JOB-1.stdout" ).isFile() );
    assertTrue( new File( bed.workDirectory, "bad/RB_MAIN_JOB-1.stderr" ).isFile() );
    assertTrue( new File( bed.productDirectory, "good_1.dat" ).isFile() );
    // The OLAS links resolve although the RB files were named by relative paths.
    for ( String name : new String[] { "good.rX", "bad.rZ" } )
      {
      final File link = new File( bed.olasDirectory, name );
      assertTrue( name, Files.isSymbolicLink( link.toPath() ) && link.isFile() );
      }
    }
  }
