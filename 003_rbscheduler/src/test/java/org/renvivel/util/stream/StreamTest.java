/*
 * Builds a four-module stream and checks two rules it relies on. The entry CrossOverTask feeds a
 * SlowTask, then a RecordingTask, a SystemPassThroughTask and a HoldingTask. The first test checks
 * that a finish message does not overtake data still in process, and that only system messages
 * come out of Stream.get(). The second checks that a task's workers run at the same time, and that
 * with an interval set, process is called with an empty list when there is no input.
 */
package org.renvivel.util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The rules of the stream framework that the RB Scheduler tasks rely on. */
public class StreamTest
  {
  /**
   * Accepts data messages (type 6, fast forwarding), waits until atOnce of them are in process,
   * takes a while over them and leaves them in the list.
   */
  static class SlowTask extends ProcessingTask
    {
    /**
     * Counted down once per non-empty call; each call then waits on it, so it opens only when
     * atOnce calls are running together.
     */
    final CountDownLatch together;
    /**
     * Opens after two calls with an empty list.
     */
    final CountDownLatch emptyCalls = new CountDownLatch( 2 );

    SlowTask( final int workers, final long interval, final int atOnce )
      {
      super( "SlowTask", workers, interval );
      together = new CountDownLatch( atOnce );
      }

    protected boolean canProcessMessage( final Message message )
      {
      // Only data messages are taken. The first test expects the finish to reach the recorder
      // anyway.
      return message.getMessageType() == Message.MSG_NEXT_TYPE;
      }

    protected void process( final List< Message > msgList )
      {
      if ( msgList.isEmpty() )
        {
        emptyCalls.countDown();
        return;
        }
      together.countDown();
      try
        {
        // With atOnce 1 the latch is already open, and each message just takes 300 ms.
        together.await();
        Thread.sleep( 300 );
        }
      catch ( InterruptedException e )
        {
        // An interrupt fails the test instead of being swallowed.
        throw new AssertionError( e );
        }
      }
    }

  /** Records every message that passes, and leaves it in the list. */
  static class RecordingTask extends ProcessingTask
    {
    /**
     * A copy-on-write list, because the recorder's worker adds to it while the test thread reads
     * its size and elements.
     */
    final List< Message > seen = new CopyOnWriteArrayList< Message >();

    RecordingTask()
      {
      super( "RecordingTask", 1, 0L );
      }

    protected boolean canProcessMessage( final Message message )
      {
      return true;
      }

    protected void process( final List< Message > msgList )
      {
      seen.addAll( msgList );
      }
    }

  static class TestStream extends Stream
    {
    final CrossOverTask entry = new CrossOverTask();
    final RecordingTask recorder = new RecordingTask();

    TestStream( final SlowTask task )
      {
      // entry is where the test puts messages; only this module is built with a CrossOverTask.
      push( new Module( entry, task ) );
      push( new Module( null, recorder ) );
      // Hands system messages, such as the finish, to stream.get(); data messages go on to the
      // HoldingTask.
      push( new Module( null, new SystemPassThroughTask() ) );
      push( new Module( null, new HoldingTask() ) );
      // Called after every module is pushed; it also sets the pass-through task's output queue.
      open();
      }
    }

  static Message data()
    {
    return new Message( Message.MSG_NEXT_TYPE )
      {
      // Lets the data message be fast-forwarded; the first test checks that the finish still does
      // not get ahead of it.
      public boolean permitsFastForwarding()
        {
        return true;
        }
      };
    }

  @Test
  public void finishDoesNotOvertakeAndOnlySystemMessagesComeOut() throws Exception
    {
    // Three workers with interval 0 and atOnce 1 process both data messages in parallel, 300 ms
    // each, while the finish waits behind them.
    final TestStream stream = new TestStream( new SlowTask( 3, 0L, 1 ) );
    final Message first = data();
    final Message second = data();
    stream.entry.put( first );
    stream.entry.put( second );
    stream.entry.put( new Message( Message.MSG_FINISH ) );

    // The first message out of the stream is the finish; the data messages never come out.
    assertEquals( Message.MSG_FINISH, stream.get().getMessageType() );
    // By the time the finish has left, the recorder has seen both data messages, so the finish is
    // at index 2.
    assertEquals( 3, stream.recorder.seen.size() );
    assertEquals( Message.MSG_FINISH, stream.recorder.seen.get( 2 ).getMessageType() );
    }

  @Test
  public void workersRunAtOnceAndIntervalCallsComeWithoutInput() throws Exception
    {
    // atOnce 3 opens the latch only if three process calls overlap, so all three workers must be
    // running at once.
    final SlowTask task = new SlowTask( 3, 1L, 3 );
    final TestStream stream = new TestStream( task );
    for ( int i = 0; i < 3; i++ )
      {
      stream.entry.put( data() );
      }
    assertTrue( "three at once", task.together.await( 10, TimeUnit.SECONDS ) );
    // No input follows the three messages, so the two empty-list calls come from the interval of
    // 1.
    assertTrue( "two calls without input", task.emptyCalls.await( 10, TimeUnit.SECONDS ) );
    }
  }
