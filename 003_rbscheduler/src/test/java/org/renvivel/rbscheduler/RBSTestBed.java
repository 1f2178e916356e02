package org.renvivel.rbscheduler;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A scratch installation for RBScheduler tests: directories, configuration files and RB files in
 * a temporary directory, and RBScheduler.main run in a child JVM there (main ends by System.exit).
 */
class RBSTestBed
  {
  final File root;
  final File rbDirectory;
  final File instrumentDirectory;
  final File workDirectory;
  final File olasDirectory;
  final File productDirectory;
  final File configurationFile;
  final File log;

  RBSTestBed( final File root, final String... primarySettings ) throws IOException
    {
    this.root = root;
    rbDirectory = mkdir( "rbs" );
    instrumentDirectory = mkdir( "instruments" );
    workDirectory = mkdir( "work" );
    olasDirectory = mkdir( "olas" );
    productDirectory = mkdir( "products" );
    configurationFile = new File( root, "rbs.properties" );
    log = new File( root, "rbs.log" );
    final List< String > settings = new ArrayList< String >( Arrays.asList(
      "rbs.rb.directory=" + rbDirectory,
      "rbs.instrument.directory=" + instrumentDirectory,
      "rbs.rb.root.working.directory=" + workDirectory,
      "rbs.olas.directory=" + olasDirectory,
      "rbs.default.instrument.name=INSTA",
      "rbs.rb.directory.polling.interval=1",
      "rbs.required.file.polling.interval=1" ) );
    settings.addAll( Arrays.asList( primarySettings ) );
    write( configurationFile, settings.toArray( new String[0] ) );
    }

  private File mkdir( final String name )
    {
    final File directory = new File( root, name );
    directory.mkdirs();
    return directory;
    }

  /** Writes an instrument file that runs the stand-in pipeline job once per RB. */
  void instrument( final String name, final String... settings ) throws IOException
    {
    final List< String > lines = new ArrayList< String >( Arrays.asList(
      "rbs.instrument.name=" + name,
      "rbs.instrument.main.job.command=" + new File( "stubs/pipeline-job" ).getAbsolutePath() +
        " $SOF_PATH $PRODUCT_DIRECTORY $PRODUCT_NAME_PREFIX $RBS_JOB_INSTANCE $RECIPE_NAME $RECIPE_PARAMETERS" ) );
    lines.addAll( Arrays.asList( settings ) );
    write( new File( instrumentDirectory, name + ".properties" ), lines.toArray( new String[0] ) );
    }

  /** Writes an RB file; its only raw input has the given type (FAIL makes the job fail). */
  File rb( final File directory, final String fileName, final String instrument, final File rawFile,
           final String rawType ) throws IOException
    {
    final File rbFile = new File( directory, fileName );
    write( rbFile, "recipe: test_recipe", "instrument: " + instrument,
           new File( productDirectory, fileName.substring( 0, fileName.indexOf( '.' ) ) ).getPath(),
           "{", rawFile + " " + rawType, "}", "{", "}", "--param=1" );
    return rbFile;
    }

  static void write( final File file, final String... lines ) throws IOException
    {
    Files.write( file.toPath(), Arrays.asList( lines ) );
    }

  /** Starts RBScheduler.main in a child JVM, in the test bed's root. */
  Process start( final String... arguments ) throws IOException
    {
    final List< String > command = new ArrayList< String >( Arrays.asList(
      new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
      "-cp", System.getProperty( "java.class.path" ),
      RBScheduler.class.getName() ) );
    command.addAll( Arrays.asList( arguments ) );
    return new ProcessBuilder( command ).directory( root ).redirectErrorStream( true )
             .redirectOutput( log ).start();
    }

  /** Runs RBScheduler.main to its end and returns its exit status. */
  int run( final String... arguments ) throws Exception
    {
    final Process process = start( arguments );
    if ( !process.waitFor( 30, TimeUnit.SECONDS ) )
      {
      process.destroyForcibly();
      }
    assertTrue( "RBScheduler did not end; log:\n" + log(), !process.isAlive() );
    return process.exitValue();
    }

  String log() throws IOException
    {
    return new String( Files.readAllBytes( log.toPath() ) );
    }

  /** Waits up to the given seconds for file to exist. */
  static boolean await( final File file, final int seconds ) throws InterruptedException
    {
    for ( int i = 0; i < seconds * 10 && !file.exists(); i++ )
      {
      Thread.sleep( 100 );
      }
    return file.exists();
    }
  }
