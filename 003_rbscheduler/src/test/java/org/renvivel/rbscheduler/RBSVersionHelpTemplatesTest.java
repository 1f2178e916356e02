/*
 * Runs the scheduler three times in one test bed, with --help, --templates and --version. Each run
 * must exit with 0, and its log or written files are checked.
 */
package org.renvivel.rbscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Version, help and template output, each ending with exit status 0. */
public class RBSVersionHelpTemplatesTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void versionHelpAndTemplates() throws Exception
    {
    // Only the configuration is written; no instrument file is set up for these runs.
    final RBSTestBed bed = new RBSTestBed( folder.getRoot() );

    assertEquals( 0, bed.run( "--help" ) );
    // start redirects output to the same log file each time and overwrites it, so log() holds only
    // the latest run.
    assertTrue( bed.log(), bed.log().contains( "--single-pass" ) && bed.log().contains( "--named-rbs" ) );

    assertEquals( 0, bed.run( "--templates" ) );
    // The templates are written to the child's working directory, which start sets to the bed's
    // root.
    final String primary = new String( Files.readAllBytes( new File( bed.root, "RBSConfiguration.properties" ).toPath() ) );
    final String instrument = new String( Files.readAllBytes( new File( bed.root, "RBSInstrumentConfiguration.properties" ).toPath() ) );
    assertTrue( primary, primary.contains( "rbs.rb.directory" ) && primary.contains( "rbs.link.command" ) );
    assertTrue( instrument, instrument.contains( "rbs.instrument.main.job.command" ) );

    // Runs last, so the log checked below holds only the version output.
    assertEquals( 0, bed.run( "--version" ) );
    assertTrue( bed.log(), bed.log().contains( "RBScheduler version" ) );
    }
  }
