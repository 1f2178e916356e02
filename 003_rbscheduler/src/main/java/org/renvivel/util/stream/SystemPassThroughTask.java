package org.renvivel.util.stream;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * Takes the system messages (types below {@link Message#MSG_NEXT_TYPE}) out of the stream and
 * hands them to {@link Stream#get()}. Every other message goes on to the next task.
 */
public class SystemPassThroughTask extends ProcessingTask
  {
  static final Logger logger = Logger.getLogger( SystemPassThroughTask.class );
  private static final String  classLogName = SystemPassThroughTask.class.getSimpleName();

  private BlockingQueue< Message > outputQueue;

  public SystemPassThroughTask()
    {
    super( classLogName, 1, 0L );
    }

  /** Set by {@link Stream#open()}. */
  void setOutputQueue( final BlockingQueue< Message > outputQueue )
    {
    this.outputQueue = outputQueue;
    }

  protected boolean canProcessMessage( final Message message )
    {
    return message.getMessageType() < Message.MSG_NEXT_TYPE;
    }

  protected void process( final List< Message > msgList )
    {
    final String methodLogName = classLogName + "::process()";
    logger.trace( methodLogName );
    for ( Message message : msgList )
      {
      logger.debug( methodLogName + " - passing message [" + message.getMessageTypeString() + "] out of the stream." );
      outputQueue.add( message );
      }
    msgList.clear();
    }
  }
