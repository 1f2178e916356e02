package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An RB that does not parse gets the internal-error extension, one whose job times out the
 * external-error extension, while the others go on.
 */
public class RBSParseFailureTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void unparsableRBFailsAlone() throws Exception
    {
    final RBSTestBed bed = new RBSTestBed( folder.getRoot() );
    bed.instrument( "INSTA" );
    RBSTestBed.write( new File( bed.instrumentDirectory, "SLOW.properties" ), "rbs.instrument.name=SLOW",
                      "rbs.instrument.main.job.command=/bin/sleep 20", "rbs.instrument.main.job.timeout=1" );
    bed.rb( bed.rbDirectory, "slow.rb", "SLOW", folder.newFile( "raw2.fits" ), "RAW" );
    bed.rb( bed.rbDirectory, "good.rb", "INSTA", folder.newFile( "raw.fits" ), "RAW" );
    // The product location has no directory.
    RBSTestBed.write( new File( bed.rbDirectory, "nodir.rb" ), "recipe: r", "instrument: INSTA", "prefix", "{", "}", "{", "}" );
    // The calibration block is missing.
    RBSTestBed.write( new File( bed.rbDirectory, "short.rb" ), "recipe: r", "instrument: INSTA", "/tmp/prefix", "{", "}" );

    final int status = bed.run( "--config", bed.configurationFile.getPath(), "--single-pass" );
    assertEquals( bed.log(), 0, status );

    assertTrue( bed.log(), new File( bed.rbDirectory, "good.rX" ).isFile() );
    assertTrue( bed.log(), new File( bed.rbDirectory, "nodir.rY" ).isFile() );
    assertTrue( bed.log(), new File( bed.rbDirectory, "short.rY" ).isFile() );
    assertTrue( bed.log(), new File( bed.rbDirectory, "slow.rZ" ).isFile() );
    }
  }
