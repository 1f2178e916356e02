package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * A message that travels along a {@link Stream}. Types 0 to 5 are system messages and belong to
 * this class; subclasses number their own types from {@link #MSG_NEXT_TYPE} on. Type
 * {@link #MSG_FINISH} asks every task to finish its work and close.
 * <p>
 * A message that does not permit fast forwarding (the default) never overtakes the messages ahead
 * of it: a task passes it on only after the output of everything taken in before it.
 */
public class Message
  {
  static final Logger logger = Logger.getLogger( Message.class );
  private static final String  classLogName = Message.class.getSimpleName();

  /** Ends a run: each task passes it on once its own work is done. */
  public static final int MSG_FINISH = 1;
  /** The first type number free for subclasses. */
  public static final int MSG_NEXT_TYPE = 6;

  private final int messageType;

  public Message( final int messageType )
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    this.messageType = messageType;
    }

  public int getMessageType()
    {
    return messageType;
    }

  /**
   * @return the name of the message type, or "UNKNOWN (n)" for a type this class does not know.
   */
  public String getMessageTypeString()
    {
    switch ( messageType )
      {
      case MSG_FINISH:
        return "FINISH";
      case 0: case 2: case 3: case 4: case 5:
        return "SYSTEM (" + messageType + ")";
      default:
        return "UNKNOWN (" + messageType + ")";
      }
    }

  /**
   * @return true if this message may overtake the messages ahead of it in a task; false here.
   */
  public boolean permitsFastForwarding()
    {
    return false;
    }
  }
