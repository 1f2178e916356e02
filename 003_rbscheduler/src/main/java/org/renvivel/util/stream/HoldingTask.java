package org.renvivel.util.stream;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * The end of a stream: it takes in every message that reaches it, so that none goes further.
 */
public class HoldingTask extends ProcessingTask
  {
  static final Logger logger = Logger.getLogger( HoldingTask.class );
  private static final String  classLogName = HoldingTask.class.getSimpleName();

  public HoldingTask()
    {
    super( classLogName, 1, 0L );
    }

  protected boolean canProcessMessage( final Message message )
    {
    return true;
    }

  protected void process( final List< Message > msgList )
    {
    final String methodLogName = classLogName + "::process()";
    logger.trace( methodLogName );
    logger.debug( methodLogName + " - " + msgList.size() + " message(s) reached the end of the stream." );
    msgList.clear();
    }
  }
