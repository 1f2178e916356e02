/*
 * Carries one reduction block through the scheduler stream as a message of its own type, together
 * with per-stage queues of job messages and a cursor for the stage reached. The stage number is
 * used directly as the index into the list of queues. Every accessor that takes a stage rejects
 * values outside the setup-to-cleanup range before indexing. The stage cursor may only stay level
 * or move forward. Statistics are reported through StatsProvider, with the creation time as the
 * start time.
 */
package org.renvivel.rbscheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

public class RBSMessage extends Message implements StatsProvider
  {
  static final Logger logger = Logger.getLogger( RBSMessage.class );
  private static final String  classLogName = RBSMessage.class.getSimpleName();

  /**
   * Takes the first type number the base Message leaves free; MSG_NEXT_TYPE reserves the next one
   * so a further subclass can number its own types above this one without overlap.
   */
  static final int  REDUCTION_BLOCK = Message.MSG_NEXT_TYPE;
  static final int  MSG_NEXT_TYPE   = REDUCTION_BLOCK + 1;

  /**
   * Captured once when the message is built and returned unchanged by getStartTime, in
   * milliseconds since the epoch.
   */
  private final long  creationTime = System.currentTimeMillis();

  private final ReductionBlock reductionBlock;
  /**
   * The outer list cannot be changed after construction, but each inner LinkedList stays mutable.
   * addJobMessage and addJobMessages therefore append in place, and getJobMessages hands out the
   * live queue rather than a copy.
   */
  private final List< LinkedList< JobMessage > > rbJobs;
  /**
   * Starts at 0 and changes only through setCurrentJobStage, which refuses to move it backwards.
   */
  private int currentJobStage;

  RBSMessage( final ReductionBlock reductionBlock ) throws NullPointerException
    {
    super( REDUCTION_BLOCK );
    // The queues are created before reductionBlock is validated. A null block still throws, so no
    // half-built message reaches the caller.
    final List< LinkedList< JobMessage > > modifiableRBJobs = new ArrayList< LinkedList< JobMessage > >();
    // one job list per job stage (stages 0 to 4)
    for ( int i = 0; i < JobMessage.JOB_STAGES; i++ )
      {
      modifiableRBJobs.add( new LinkedList< JobMessage >() );
      }
    rbJobs = Collections.unmodifiableList( modifiableRBJobs );
    currentJobStage = 0;

    final String methodLogName = "RBSMessage::RBSMessage()";
    logger.trace( methodLogName );
    if ( reductionBlock == null )
      {
      final String message = methodLogName +
                             " - reductionBlock must not be null.";
      logger.fatal( message );
      throw new NullPointerException( message );
      }
    this.reductionBlock = reductionBlock;
    }

  public String getMessageTypeString()
    {
    final String methodLogName = classLogName + "::getMessageTypeString()";
    logger.trace( methodLogName );
    final int messageType = getMessageType();
    // Type numbers below REDUCTION_BLOCK belong to the base class, so their names come from
    // Message. REDUCTION_BLOCK itself yields "REDUCTION BLOCK", and REDUCTION_BLOCK + 1 yields
    // "UNKNOWN (n)" with n being that number.
    if ( messageType < REDUCTION_BLOCK )
      {
      return super.getMessageTypeString();
      }
    String result;
    switch ( messageType )
      {
      case REDUCTION_BLOCK:
        result = "REDUCTION BLOCK";
        break;
      default:
        result = "UNKNOWN (" + messageType + ")";
        break;
      }
    return result;
    }

  public boolean permitsFastForwarding()
    {
    final String methodLogName =
      classLogName + "::permitsFastForwarding()";
    logger.trace( methodLogName );
    logger.debug( methodLogName + " - message permits fast forwarding." );
    // Returns true whatever the block's state or job stages are.
    return true;
    }

  String getMessageIDString()
    {
    final String methodLogName =
      classLogName + "::getMessageIDString()";
    logger.trace( methodLogName );
    String result;
    switch ( this.getMessageType() )
      {
      case REDUCTION_BLOCK:
        // The block's name is read on each call, giving the identifier used in the tasks' log
        // lines. Any other type falls back to its type name.
        result = "reduction block [" +
                 reductionBlock.getRBName() + "]";
        break;
      default:
        result = "UNKNOWN (" + getMessageTypeString() + ")";
        break;
      }
    return result;
    }

  ReductionBlock getReductionBlock()
    {
    final String methodLogName =
      classLogName + "::getReductionBlock()";
    logger.trace( methodLogName );
    return reductionBlock;
    }

  int getRBState()
    {
    final String methodLogName =
      classLogName + "::getRBState()";
    logger.trace( methodLogName );
    // Delegates to the held block, so this reflects any state change a task has made on the block
    // itself.
    return reductionBlock.getRBState();
    }

  List< JobMessage > getJobMessages( final int jobStage )
                                    throws IllegalArgumentException
    {
    final String methodLogName =
      classLogName + "::getJobMessages()";
    logger.trace( methodLogName );

    // Rejects any stage outside RBS_SETUP_JOB to RBS_CLEANUP_JOB inclusive before it is used as an
    // index into rbJobs. The add and set methods repeat the same check.
    if ( ( jobStage < JobMessage.RBS_SETUP_JOB ) ||
         ( jobStage > JobMessage.RBS_CLEANUP_JOB ) )
      {
      final String message = methodLogName +
                             " - jobStage [" +
                             JobMessage.getJobStageString( jobStage ) +
                             "] not recognised.";
      logger.fatal( message );
      throw new IllegalArgumentException( message );
      }

    // Returns the live queue, so changes the caller makes to it are seen by later calls and by the
    // add methods.
    return rbJobs.get( jobStage );
    }

  void addJobMessage( final JobMessage jobMessage,
                      final int jobStage )
    throws IllegalArgumentException
    {
    final String methodLogName = classLogName + "::addJobMessage()";
    logger.trace( methodLogName );

    if ( ( jobStage < JobMessage.RBS_SETUP_JOB ) ||
         ( jobStage > JobMessage.RBS_CLEANUP_JOB ) )
      {
      final String message = methodLogName +
                             " - jobStage [" +
                             JobMessage.getJobStageString( jobStage ) +
                             "] not recognised.";
      logger.fatal( message );
      throw new IllegalArgumentException( message );
      }

    // LinkedList accepts a null element, so a null jobMessage is queued as it is.
    rbJobs.get( jobStage ).add( jobMessage );
    }

  void addJobMessages( final List< JobMessage > jobMessageList,
                       final int jobStage )
    throws IllegalArgumentException
    {
    final String methodLogName = classLogName + "::addJobMessages()";
    logger.trace( methodLogName );

    if ( ( jobStage < JobMessage.RBS_SETUP_JOB ) ||
         ( jobStage > JobMessage.RBS_CLEANUP_JOB ) )
      {
      final String message = methodLogName +
                             " - jobStage [" +
                             JobMessage.getJobStageString( jobStage ) +
                             "] not recognised.";
      logger.fatal( message );
      throw new IllegalArgumentException( message );
      }

    // Appends in the given list's iteration order, after any messages already queued for that
    // stage. A null list makes addAll throw NullPointerException.
    rbJobs.get( jobStage ).addAll( jobMessageList );
    }

  int getCurrentJobStage()
    {
    final String methodLogName =
      classLogName + "::getCurrentJobStage()";
    logger.trace( methodLogName );
    return currentJobStage;
    }

  void setCurrentJobStage( final int jobStage )
                          throws IllegalArgumentException
    {
    final String methodLogName =
      classLogName + "::setCurrentJobStage()";
    logger.trace( methodLogName );

    if ( ( jobStage < JobMessage.RBS_SETUP_JOB ) ||
         ( jobStage > JobMessage.RBS_CLEANUP_JOB ) )
      {
      final String message = methodLogName +
                             " - jobStage [" +
                             JobMessage.getJobStageString( jobStage ) +
                             "] not recognised.";
      logger.fatal( message );
      throw new IllegalArgumentException( message );
      }

    // Equal stages are allowed, so repeating the current stage succeeds. With the cursor at 2,
    // passing 1 throws, while passing 2 or 3 updates it.
    if ( jobStage < currentJobStage )
      {
      final String message = methodLogName +
                             " - jobStage [" +
                             JobMessage.getJobStageString( jobStage ) +
                             "] must not precede the current job stage [" +
                             JobMessage.getJobStageString( currentJobStage ) +
                             "].";
      logger.fatal( message );
      throw new IllegalArgumentException( message );
      }

    currentJobStage = jobStage;
    }

  @Override
  public boolean canProvideStats()
    {
    final String methodLogName =
      classLogName + "::canProvideStats()";
    logger.trace( methodLogName );
    return true;
    }

  @Override
  public long getStartTime()
    {
    final String methodLogName =
      classLogName + "::getStartTime()";
    logger.trace( methodLogName );
    return creationTime;
    }

  @Override
  public long getSize()
    {
    final String methodLogName =
      classLogName + "::getSize()";
    logger.trace( methodLogName );
    // Neither the size nor the element count is measured for this message; both getters report -1.
    return -1;
    }

  @Override
  public int getNumElements()
    {
    final String methodLogName =
      classLogName + "::getNumElements()";
    logger.trace( methodLogName );
    return -1;
    }
  }
