package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * One stage of a {@link Stream}: a task, with an optional {@link CrossOverTask} in front of it.
 */
public class Module
  {
  static final Logger logger = Logger.getLogger( Module.class );
  private static final String  classLogName = Module.class.getSimpleName();

  private final CrossOverTask crossOverTask;
  private final ProcessingTask task;

  /**
   * @param crossOverTask the entry task in front of task, or null for none.
   * @param task the task of this module.
   */
  public Module( final CrossOverTask crossOverTask, final ProcessingTask task )
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    this.crossOverTask = crossOverTask;
    this.task = task;
    }

  CrossOverTask getCrossOverTask()
    {
    return crossOverTask;
    }

  ProcessingTask getTask()
    {
    return task;
    }
  }
