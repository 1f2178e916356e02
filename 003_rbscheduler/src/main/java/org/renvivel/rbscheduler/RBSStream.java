/*
 * Builds the scheduler's processing pipeline in its constructor by pushing a fixed series of
 * modules onto the stream, each wrapping one task. The configuration is handed to the receiver,
 * expander, file-arrival, job-controller and cleanup tasks. One boolean setting decides whether
 * the file-arrival module is included at all. Modules are pushed in a set order: receiving,
 * parsing, expanding, setup, optional file wait, job control, cleanup, completion, then system
 * pass-through and holding.
 */
package org.renvivel.rbscheduler;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

public class RBSStream extends Stream
  {
  static final Logger logger = Logger.getLogger( RBSStream.class );
  private static final String  classLogName = RBSStream.class.getSimpleName();

  RBSStream( final RBSConfiguration configuration ) throws NullPointerException
    {
    String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    logger.debug( methodLogName + " - initialising RBS stream." );

    // Checked before any module is pushed, because several of the tasks below are built from the
    // configuration.
    if ( configuration == null )
      {
      final String message = methodLogName +
                             " - configuration must not be null.";
      logger.fatal( message );
      throw new NullPointerException( message );
      }

    // Only this first module pairs a CrossOverTask with its task; every later module passes null
    // in that position.
    push( new Module(
            new CrossOverTask(),
            new RBReceiverTask( configuration )
          ) );
    logger.debug( methodLogName + " - pushed " +
                  "CrossOverTask/RBReceiverTask." );

    push( new Module(
            null,
            new RBParserTask()
          ) );
    logger.debug( methodLogName + " - pushed RBParserTask." );

    push( new Module(
            null,
            new RBExpanderTask( configuration )
          ) );
    logger.debug( methodLogName + " - pushed RBExpanderTask." );

    push( new Module(
            null,
            new RBSetupTask()
          ) );
    logger.debug( methodLogName + " - pushed RBSetupTask." );

    // When this setting is false, the FileArrivalTask module is left out and JobControllerTask is
    // pushed directly after RBSetupTask.
    if ( configuration.getBoolean( "rbs.await.required.files" ) )
      {
      push( new Module(
              null,
              new FileArrivalTask( configuration )
            ) );
      logger.debug( methodLogName + " - pushed FileArrivalTask." );
      }
    else
      {
      logger.debug( methodLogName + " - the RBS" +
                    " is not configured to await missing " +
                    "files required by an RB." +
                    " Omitting FileArrivalTask." );
      }

    push( new Module(
            null,
            new JobControllerTask( configuration )
          ) );
    logger.debug( methodLogName + " - pushed JobControllerTask." );

    push( new Module(
            null,
            new RBCleanupTask( configuration )
          ) );
    logger.debug( methodLogName + " - pushed RBCleanupTask." );

    push( new Module(
            null,
            new RBSCompletionTask()
          ) );
    logger.debug( methodLogName + " - pushed RBSCompletionTask." );

    push( new Module(
            null,
            new SystemPassThroughTask()
          ) );
    logger.debug( methodLogName + " - pushed SystemPassThroughTask." );

    push( new Module(
            null,
            new HoldingTask()
          ) );
    logger.debug( methodLogName + " - pushed HoldingTask." );

    logger.debug( methodLogName +
                  " - RBS stream initialisation complete." );
    }
  }
