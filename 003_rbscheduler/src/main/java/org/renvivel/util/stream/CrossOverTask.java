package org.renvivel.util.stream;

import java.util.List;

/**
 * The point where messages cross over into a {@link Module}: it takes no message itself, so every
 * message put to it goes straight on to the module's task.
 */
public class CrossOverTask extends ProcessingTask
  {
  public CrossOverTask()
    {
    super( CrossOverTask.class.getSimpleName(), 1, 0L );
    }

  protected boolean canProcessMessage( final Message message )
    {
    return false;
    }

  protected void process( final List< Message > msgList )
    {
    }
  }
