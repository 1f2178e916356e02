package org.renvivel.util.stream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A task of a {@link Stream}. Messages put to the task wait in its input queue (first in, first
 * out, or in comparator order if a comparator is given). Worker threads take them out:
 * <ul>
 * <li>a message the task cannot process ({@link #canProcessMessage(Message)} false) goes on to
 * the next task;</li>
 * <li>the messages it can process are handed to {@link #process(List)} together; whatever
 * process() leaves in the list then goes on to the next task, in list order;</li>
 * <li>a message that permits fast forwarding may overtake the messages ahead of it; any other
 * message goes on, or is processed, only after every message taken in before it has been
 * processed and its output passed on;</li>
 * <li>with an interval of n seconds, process() is also called, with an empty list, whenever n
 * seconds have passed since its last call (the first call comes at once);</li>
 * <li>with N worker threads, up to N process() calls run at once, each on one message.</li>
 * </ul>
 * Exceptions thrown by process() are not caught: they end the worker thread through its uncaught
 * exception handler.
 */
public abstract class ProcessingTask
  {
  static final Logger logger = Logger.getLogger( ProcessingTask.class );
  private static final String  classLogName = ProcessingTask.class.getSimpleName();

  /** Longest wait for input, so that idle workers see a close in good time. */
  private static final long MAXIMUM_WAIT_MILLISECONDS = 1000L;

  private final String name;
  private final int workerThreads;
  private final long intervalNanoseconds;
  private final BlockingQueue< Message > inputQueue;
  private volatile ProcessingTask nextTask = null;
  private volatile boolean closed = false;

  /** Held by the worker that is taking input, so that workers take messages in turn. */
  private final Object inputLock = new Object();
  /** Time (System.nanoTime) of the next call with no input; guarded by inputLock. */
  private long nextIntervalTime = System.nanoTime();
  /** Workers between taking input and passing on its output; guarded by busyLock. */
  private int busyWorkers = 0;
  private final Object busyLock = new Object();

  /**
   * @param name the task name, also used for its worker thread names.
   * @param workerThreads the number of worker threads.
   * @param intervalSeconds the longest time between calls of process(), or 0 to call it only
   *        with input.
   */
  protected ProcessingTask( final String name, final int workerThreads, final long intervalSeconds )
    {
    this( name, workerThreads, intervalSeconds, null );
    }

  /**
   * @param comparator the order in which waiting messages are taken, or null for arrival order.
   */
  protected ProcessingTask( final String name, final int workerThreads, final long intervalSeconds,
                            final Comparator< Message > comparator )
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    this.name = name;
    this.workerThreads = workerThreads;
    this.intervalNanoseconds = TimeUnit.SECONDS.toNanos( intervalSeconds );
    if ( comparator == null )
      {
      this.inputQueue = new LinkedBlockingQueue< Message >();
      }
    else
      {
      this.inputQueue = new PriorityBlockingQueue< Message >( 11, comparator );
      }
    }

  /**
   * @return true if this task processes message, false if it is to go on to the next task.
   */
  protected abstract boolean canProcessMessage( Message message );

  /**
   * Processes the messages in msgList, all accepted by canProcessMessage(). The messages left in
   * the list afterwards go on to the next task.
   */
  protected abstract void process( List< Message > msgList );

  public void setNextTask( final ProcessingTask nextTask )
    {
    this.nextTask = nextTask;
    }

  /**
   * Starts the worker threads, named after the task: "name[1]", "name[2]", ...
   */
  public void open()
    {
    final String methodLogName = classLogName + "::open()";
    logger.trace( methodLogName );
    for ( int i = 1; i <= workerThreads; i++ )
      {
      final Thread worker = new Thread( new Runnable()
        {
        public void run()
          {
          work();
          }
        }, name + "[" + i + "]" );
      worker.setDaemon( true );
      worker.start();
      }
    logger.debug( methodLogName + " - task [" + name + "] opened with " + workerThreads + " worker thread(s)." );
    }

  /**
   * Stops the task. It does not wait: a worker that is processing passes its output on first, and
   * later messages go straight on to the next task.
   */
  public void close()
    {
    final String methodLogName = classLogName + "::close()";
    logger.trace( methodLogName );
    closed = true;
    logger.debug( methodLogName + " - task [" + name + "] closing." );
    }

  /**
   * Puts a message into this task's input queue. Safe to call from any thread.
   */
  public void put( final Message message )
    {
    if ( closed )
      {
      forward( message );
      }
    else
      {
      inputQueue.add( message );
      }
    }

  private void forward( final Message message )
    {
    final String methodLogName = classLogName + "::forward()";
    if ( nextTask != null )
      {
      nextTask.put( message );
      }
    else
      {
      logger.warn( methodLogName + " - task [" + name + "] has no next task; message [" +
                   message.getMessageTypeString() + "] dropped." );
      }
    }

  private void work()
    {
    final String methodLogName = classLogName + "::work()";
    logger.trace( methodLogName );
    final List< Message > msgList = new ArrayList< Message >();
    try
      {
      while ( !closed )
        {
        Message heldMessage = null;
        boolean callProcess;
        synchronized ( inputLock )
          {
          long waitNanoseconds = TimeUnit.MILLISECONDS.toNanos( MAXIMUM_WAIT_MILLISECONDS );
          if ( intervalNanoseconds > 0 )
            {
            waitNanoseconds = Math.max( 0L, Math.min( waitNanoseconds, nextIntervalTime - System.nanoTime() ) );
            }
          Message message = inputQueue.poll( waitNanoseconds, TimeUnit.NANOSECONDS );
          while ( message != null )
            {
            if ( message.permitsFastForwarding() )
              {
              if ( canProcessMessage( message ) )
                {
                msgList.add( message );
                }
              else
                {
                forward( message );
                }
              }
            else
              {
              // Everything taken in before this message must be out of the other workers first.
              synchronized ( busyLock )
                {
                while ( busyWorkers > 0 )
                  {
                  busyLock.wait();
                  }
                }
              if ( canProcessMessage( message ) )
                {
                msgList.add( message );
                }
              else
                {
                heldMessage = message;
                }
              break;
              }
            // Several workers share the input one message at a time.
            message = ( workerThreads > 1 && !msgList.isEmpty() ) ? null : inputQueue.poll();
            }
          callProcess = !msgList.isEmpty() ||
                        ( intervalNanoseconds > 0 && System.nanoTime() - nextIntervalTime >= 0 );
          if ( !callProcess && heldMessage == null )
            {
            continue;
            }
          if ( callProcess && intervalNanoseconds > 0 )
            {
            nextIntervalTime = System.nanoTime() + intervalNanoseconds;
            }
          synchronized ( busyLock )
            {
            ++busyWorkers;
            }
          }

        if ( callProcess )
          {
          process( msgList );
          for ( Message output : msgList )
            {
            forward( output );
            }
          msgList.clear();
          }
        if ( heldMessage != null )
          {
          forward( heldMessage );
          }
        synchronized ( busyLock )
          {
          --busyWorkers;
          busyLock.notifyAll();
          }
        }
      }
    catch ( InterruptedException e )
      {
      logger.warn( methodLogName + " - worker [" + Thread.currentThread().getName() + "] interrupted." );
      }
    // Anything still waiting goes on, so that nothing is lost in a closed task.
    Message message;
    while ( ( message = inputQueue.poll() ) != null )
      {
      forward( message );
      }
    logger.debug( methodLogName + " - worker [" + Thread.currentThread().getName() + "] stopped." );
    }
  }
