/*
 * Entry point of the scheduler. It installs process-wide shutdown and uncaught-exception handlers,
 * loads configuration from the command-line arguments, and renames pending reduction-block files
 * back to their received name. It then builds and opens the processing stream and waits on it. A
 * finish message from the stream ends the process normally in single-pass or named-RB mode and is
 * an error otherwise; any other message, or an interrupt, also ends it with an error.
 * Configuration or recovery failure returns from main before the stream is created.
 */
package org.renvivel.rbscheduler;

import java.io.File;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileExtensionFilter;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;

public class RBScheduler
  {
  static final Logger logger = Logger.getLogger( RBScheduler.class );
  private static final String  classLogName = RBScheduler.class.getSimpleName();
  private static final String  appLogName = "RB Scheduler";

  /**
   * Runs once when the class is initialised, before main, so both handlers are in place before the
   * stream starts any threads.
   */
  static
    {
    Runtime.getRuntime().addShutdownHook(
      new Thread( "main[SHUTDOWN]" )
        {
        public void run()
          {
          final String methodLogName = classLogName + "::[ANONYMOUS]::run()";
          logger.trace( methodLogName );
          logger.info( appLogName + ": shutdown." );
          }
        }
      );

    // Any exception reaching this default handler ends the whole JVM with status -1, after logging
    // each stack frame on its own line.
    Thread.setDefaultUncaughtExceptionHandler(
      new Thread.UncaughtExceptionHandler()
        {
        public void uncaughtException( final Thread  t, final Throwable e )
          {
          final String methodLogName = classLogName + "::[ANONYMOUS]::uncaughtException()";
          logger.trace( methodLogName );
          logger.fatal( appLogName + ": uncaught exception [" +  e + "]" +
                        " in thread [" + t.getName() + "]." );
          final StackTraceElement[] stackTrace = e.getStackTrace();
          if ( stackTrace.length > 0 )
            {
            logger.fatal( appLogName + ": stack trace:" );
            for ( int i = 0; i < stackTrace.length; i++ )
              {
              logger.fatal( appLogName + ": " +  stackTrace[i] );
              }
            logger.fatal( appLogName + ": end stack trace." );
            }
          else
            {
            logger.fatal( appLogName + ": no stack trace." );
            }
          logger.fatal( appLogName + ": terminating." );
          System.exit( -1 );
          }
        }
      );
    }

  public static void main( final String[] arguments )
    {
    final String methodLogName = classLogName + "::main()";
    logger.trace( methodLogName );
    logger.info( appLogName + ": starting." );

    final RBSConfiguration configuration = new RBSConfiguration();

    if ( !configuration.configure( arguments ) )
      {
      logger.fatal( appLogName + ": error during configuration." );
      logger.fatal( appLogName + ": terminating." );
      return;
      }

    // Recovery finishes before the stream is created and opened.
    if ( !recoverPendingRBs( configuration ) )
      {
      logger.fatal( appLogName + " error whilst recovering pending RBs." );
      logger.fatal( appLogName + ": terminating." );
      return;
      }

    final RBSStream stream = new RBSStream( configuration );
    stream.open();

    logger.info( appLogName +
                 ": ready to receive reduction blocks." );

    boolean exit = false;
    boolean error = false;

    Message message = null;
    while ( true )
      {
      // A null return only logs a warning further down, and the loop calls get again.
      message = stream.get();

      // Thread.interrupted also clears the interrupt flag. An interrupt ends the process with an
      // error even when a message was returned in the same pass.
      if ( Thread.interrupted() )
        {
        logger.fatal( appLogName +
                      ": main() thread interrupted." );
        error = true;
        exit = true;
        }
      else if ( message != null )
        {
        switch ( message.getMessageType() )
          {
          case Message.MSG_FINISH:
            // With neither mode flag set, the log calls this daemon mode, and a finish message
            // there is reported as an error.
            if ( configuration.getBoolean( "rbs.single.pass.mode" ) ||
                 configuration.getBoolean( "rbs.named.rb.mode" ) )
              {
              logger.info( appLogName +
                           ": all tasks completed for " +
                           ( configuration.getBoolean( "rbs.single.pass.mode" ) ?
                             "single-pass" : "named-RB" ) +
                           " mode." );
              }
            else
              {
              logger.fatal( appLogName +
                            ": RBS" +
                            " stream returned an unexpected message of type [" +
                            message.getMessageTypeString() +
                            "] whilst in daemon mode." );
              error = true;
              }
            exit = true;
            break;
          default:
            logger.fatal( appLogName +
                          ": RBS" +
                          " stream returned an unexpected message of type [" +
                          message.getMessageTypeString() +
                          "]." );
            error = true;
            exit = true;
            break;
          }
        }
      else
        {
        logger.warn( appLogName +
                     ": RBS" +
                     " stream inexplicably returned control to main thread." +
                     " Returning control to RBS" +
                     " stream now." );
        }

      // Leaving through System.exit runs the registered shutdown hook and ends the JVM even if
      // stream threads are still running.
      if ( exit )
        {
        if ( error )
          {
          logger.fatal( appLogName + ": terminating." );
          System.exit( -1 );
          }
        else
          {
          logger.info( appLogName + ": exiting normally." );
          System.exit( 0 );
          }
        }
      }
    }

  /**
   * Returns false only when the directory cannot be listed or a rename fails. Named-RB mode,
   * disabled recovery, skipped files and finding nothing all count as success.
   */
  private static boolean recoverPendingRBs( final RBSConfiguration configuration )
    {
    final String methodLogName = classLogName + "::recoverPendingRBs()";
    logger.trace( methodLogName );

    if ( configuration.getBoolean( "rbs.named.rb.mode" ) )
      {
      logger.info( methodLogName +
                   " - the RBS" +
                   " is in named-RB mode." +
                   " Skipping recovery of pending RBs." );
      return true;
      }

    if ( configuration.getBoolean( "rbs.disable.rb.recovery" ) )
      {
      logger.info( methodLogName + " - the recovery of pending reduction blocks has been disabled." );
      return true;
      }

    logger.info( methodLogName + " - checking for pending reduction blocks to recover." );

    final String rbReceivedExtension = configuration.getString( "rbs.rb.received.file.extension" );
    final String rbInProgressExtension = configuration.getString( "rbs.rb.in.progress.file.extension" );
    final File rbDirectory = new File( configuration.getString( "rbs.rb.directory" ) );
    final FileExtensionFilter rbFileExtensionFilter = new FileExtensionFilter( rbInProgressExtension );

    // listFiles returns null when the path is not a directory or an I/O error occurs.
    File[] rbArray = rbDirectory.listFiles( rbFileExtensionFilter );
    if ( rbArray == null )
      {
      logger.error( methodLogName +
                    " - unable to list files in reduction block directory [" +
                    rbDirectory + "]." );
      return false;
      }

    // Directories and other non-files that match the extension filter are dropped, and the array
    // is rebuilt from the retained files.
    LinkedList< File > rbList = new LinkedList< File >();
    for ( int i = 0; i < rbArray.length; i++ )
      {
      if ( FileSystemOperations.isFile( rbArray[i] ) )
        {
        logger.debug( methodLogName + " - retaining file [" + rbArray[i] + "]." );
        rbList.add( rbArray[i] );
        }
      else
        {
        logger.debug( methodLogName + " - ignoring non-file [" + rbArray[i] + "]." );
        }
      }
    rbArray = rbList.toArray( new File[rbList.size()] );

    if ( rbArray.length == 0 )
      {
      logger.info( methodLogName + " - no pending reduction blocks need to be recovered." );
      return true;
      }

    logger.info( methodLogName + " - " +
                 rbArray.length + " pending reduction block" +
                 ( rbArray.length == 1 ? "" : "s") + " found." );

    int filesRecovered = 0;
    String currentRBPath = null;
    File newRBFile = null;
    for ( int i = 0; i < rbArray.length; i++ )
      {
      currentRBPath = rbArray[i].getPath();
      // The in-progress suffix is stripped only if the path really ends with it, and then the
      // received extension is added. With extensions .wip and .rcv, rb/a.wip becomes rb/a.rcv.
      if ( currentRBPath.endsWith( rbInProgressExtension ) )
        {
        currentRBPath = currentRBPath.substring( 0, currentRBPath.length() - rbInProgressExtension.length() );
        }
      newRBFile = new File( currentRBPath + rbReceivedExtension );
      // An existing target is left untouched and this file is skipped without failing recovery; it
      // is not counted as recovered.
      if ( FileSystemOperations.exists( newRBFile ) )
        {
        logger.warn( methodLogName + " - reduction block [" + newRBFile.getName() + "] already exists." +
                     " Aborting recovery of pending reduction block [" + rbArray[i].getName() + "]." );
        }
      else
        {
        // A failed move stops recovery at once, and files moved earlier in the loop stay renamed.
        if ( !FileSystemOperations.move( rbArray[i], newRBFile ) )
          {
          logger.error( methodLogName + " - unable to recover pending reduction block [" +
                        rbArray[i] + "] to [" + newRBFile + "]." );
          return false;
          }
        logger.info( methodLogName + " - recovered pending reduction block [" + rbArray[i].getName() + "] to [" + newRBFile.getName() + "]." );
        ++filesRecovered;
        }
      }

    if ( filesRecovered == 0 )
      {
      logger.info( methodLogName + " - no pending reduction blocks were recovered." );
      }
    else
      {
      logger.info( methodLogName + " - " + filesRecovered + " pending reduction block" + ( filesRecovered != 1 ? "s" : "" ) + " recovered." );
      }

    return true;
    }
  }
