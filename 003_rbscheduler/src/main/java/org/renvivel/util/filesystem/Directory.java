package org.renvivel.util.filesystem;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A directory that a program needs, with a description used in log messages, whether it is
 * required and whether it is created when missing. See
 * {@link FileSystemOperations#checkForDirectories(Directory[])}.
 */
public class Directory
  {
  static final Logger logger = Logger.getLogger( Directory.class );
  private static final String  classLogName = Directory.class.getSimpleName();

  private final File path;
  private final String description;
  private final boolean required;
  private final boolean createIfMissing;

  /**
   * @param path the directory.
   * @param description what the directory is for, e.g. "RB working".
   * @param required true if the directory must be present.
   * @param createIfMissing true if a missing directory is to be created.
   */
  public Directory( final File path, final String description,
                    final boolean required, final boolean createIfMissing )
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    this.path = path;
    this.description = description;
    this.required = required;
    this.createIfMissing = createIfMissing;
    }

  public File getPath()
    {
    return path;
    }

  public String getDescription()
    {
    return description;
    }

  public boolean isRequired()
    {
    return required;
    }

  public boolean isCreatedIfMissing()
    {
    return createIfMissing;
    }
  }
