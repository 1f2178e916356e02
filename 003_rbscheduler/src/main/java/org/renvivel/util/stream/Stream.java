package org.renvivel.util.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * A chain of {@link Module}s. Each task hands what it leaves in its message list to the next
 * task, in the order the modules were pushed. The system messages that a
 * {@link SystemPassThroughTask} takes out of the chain come out of {@link #get()}.
 */
public class Stream
  {
  static final Logger logger = Logger.getLogger( Stream.class );
  private static final String  classLogName = Stream.class.getSimpleName();

  private final List< ProcessingTask > tasks = new ArrayList< ProcessingTask >();
  private final BlockingQueue< Message > outputQueue = new LinkedBlockingQueue< Message >();

  protected Stream()
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    }

  /**
   * Adds a module at the end of the stream.
   */
  protected void push( final Module module )
    {
    final String methodLogName = classLogName + "::push()";
    logger.trace( methodLogName );
    if ( module.getCrossOverTask() != null )
      {
      tasks.add( module.getCrossOverTask() );
      }
    tasks.add( module.getTask() );
    }

  /**
   * Links each task to the next one and starts them all, the last one first.
   */
  public void open()
    {
    final String methodLogName = classLogName + "::open()";
    logger.trace( methodLogName );
    for ( int i = 0; i < tasks.size(); i++ )
      {
      tasks.get( i ).setNextTask( i + 1 < tasks.size() ? tasks.get( i + 1 ) : null );
      if ( tasks.get( i ) instanceof SystemPassThroughTask )
        {
        ( (SystemPassThroughTask) tasks.get( i ) ).setOutputQueue( outputQueue );
        }
      }
    for ( int i = tasks.size() - 1; i >= 0; i-- )
      {
      tasks.get( i ).open();
      }
    logger.debug( methodLogName + " - stream of " + tasks.size() + " tasks opened." );
    }

  /**
   * Waits for the next system message to come out of the stream.
   *
   * @return the message, or null if the calling thread was interrupted (its interrupt flag is
   *         then set again).
   */
  public Message get()
    {
    final String methodLogName = classLogName + "::get()";
    logger.trace( methodLogName );
    try
      {
      return outputQueue.take();
      }
    catch ( InterruptedException e )
      {
      Thread.currentThread().interrupt();
      return null;
      }
    }
  }
