package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RBS-9: with two instruments and rbs.allow.parallel.rbs=false the RBs of both all complete. */
public class RBSTwoInstrumentsTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rbsOfBothInstrumentsComplete() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot(), "rbs.allow.parallel.rbs=false",
                                           "rbs.maximum.parallel.jobs=1" );
    bed.instrument( "INSTA" );
    bed.instrument( "INSTB" );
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
    }
  }
