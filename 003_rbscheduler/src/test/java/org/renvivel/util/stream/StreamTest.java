package org.renvivel.util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The rules of the stream framework that the RB Scheduler tasks rely on. */
public class StreamTest
  {
  /** Accepts data messages (type 6, fast forwarding), takes a while over them and leaves them in the list. */
  static class SlowTask extends ProcessingTask
    {
    final AtomicInteger running = new AtomicInteger();
    final AtomicInteger mostRunning = new AtomicInteger();
    final AtomicInteger emptyCalls = new AtomicInteger();

    SlowTask( final int workers, final long interval )
      {
      super( "SlowTask", workers, interval );
      }

    protected boolean canProcessMessage( final Message message )
      {
      return message.getMessageType() == 6;
      }

    protected void process( final List< Message > msgList )
      {
      if ( msgList.isEmpty() )
        {
        emptyCalls.incrementAndGet();
        return;
        }
      mostRunning.accumulateAndGet( running.incrementAndGet(), Math::max );
      try
        {
        Thread.sleep( 300 );
        }
      catch ( InterruptedException e )
        {
        throw new AssertionError( e );
        }
      running.decrementAndGet();
      }
    }

  /** Records every message that passes, and leaves it in the list. */
  static class RecordingTask extends ProcessingTask
    {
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
      push( new Module( entry, task ) );
      push( new Module( null, recorder ) );
      push( new Module( null, new SystemPassThroughTask() ) );
      push( new Module( null, new HoldingTask() ) );
      open();
      }
    }

  static Message data()
    {
    return new Message( 6 )
      {
      public boolean permitsFastForwarding()
        {
        return true;
        }
      };
    }

  @Test
  public void finishDoesNotOvertakeAndOnlySystemMessagesComeOut() throws Exception
    {
    final TestStream stream = new TestStream( new SlowTask( 3, 0L ) );
    final Message first = data();
    final Message second = data();
    stream.entry.put( first );
    stream.entry.put( second );
    stream.entry.put( new Message( Message.MSG_FINISH ) );

    assertEquals( Message.MSG_FINISH, stream.get().getMessageType() );
    assertEquals( 3, stream.recorder.seen.size() );
    assertEquals( Message.MSG_FINISH, stream.recorder.seen.get( 2 ).getMessageType() );
    }

  @Test
  public void workersRunAtOnceAndIntervalCallsComeWithoutInput() throws Exception
    {
    final SlowTask task = new SlowTask( 3, 1L );
    final TestStream stream = new TestStream( task );
    for ( int i = 0; i < 3; i++ )
      {
      stream.entry.put( data() );
      }
    Thread.sleep( 2500 );

    assertEquals( 3, task.mostRunning.get() );
    assertTrue( "calls without input: " + task.emptyCalls.get(), task.emptyCalls.get() >= 2 );
    }
  }
