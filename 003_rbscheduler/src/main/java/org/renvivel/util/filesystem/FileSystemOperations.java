package org.renvivel.util.filesystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * File system operations that report failure by their return value and log the cause.
 */
public final class FileSystemOperations
  {
  static final Logger logger = Logger.getLogger( FileSystemOperations.class );
  private static final String  classLogName = FileSystemOperations.class.getSimpleName();

  private FileSystemOperations()
    {
    }

  /**
   * @return true if file is a plain file.
   */
  public static boolean isFile( final File file )
    {
    final String methodLogName = classLogName + "::isFile()";
    logger.trace( methodLogName );
    try
      {
      return file.isFile();
      }
    catch ( SecurityException e )
      {
      logger.error( methodLogName + " - unable to examine [" + file + "] [" + e.getMessage() + "]." );
      return false;
      }
    }

  /**
   * @return true if file exists (as a file, a directory or anything else).
   */
  public static boolean exists( final File file )
    {
    final String methodLogName = classLogName + "::exists()";
    logger.trace( methodLogName );
    try
      {
      return file.exists();
      }
    catch ( SecurityException e )
      {
      logger.error( methodLogName + " - unable to examine [" + file + "] [" + e.getMessage() + "]." );
      return false;
      }
    }

  /**
   * Renames from to to. An existing to is never overwritten: the move then fails.
   *
   * @return true if the move succeeded.
   */
  public static boolean move( final File from, final File to )
    {
    final String methodLogName = classLogName + "::move()";
    logger.trace( methodLogName );
    try
      {
      Files.move( from.toPath(), to.toPath() );
      }
    catch ( Exception e )
      {
      logger.error( methodLogName + " - unable to move [" + from + "] to [" + to + "] [" + e + "]." );
      return false;
      }
    logger.debug( methodLogName + " - moved [" + from + "] to [" + to + "]." );
    return true;
    }

  /**
   * Makes sure each directory is in place, in array order. An existing directory is fine; a
   * missing one is created if it is to be created, is an error if it is required, and is skipped
   * otherwise. A path that exists but is not a directory is an error if the directory is required.
   * All entries are checked, so every problem is logged.
   *
   * @return true if every required directory is in place.
   */
  public static boolean checkForDirectories( final Directory[] directories )
    {
    final String methodLogName = classLogName + "::checkForDirectories()";
    logger.trace( methodLogName );
    boolean result = true;
    for ( int i = 0; i < directories.length; i++ )
      {
      final File path = directories[i].getPath();
      final String description = directories[i].getDescription() + " directory [" + path + "]";
      if ( path.isDirectory() )
        {
        logger.debug( methodLogName + " - " + description + " is present." );
        }
      else if ( path.exists() )
        {
        if ( directories[i].isRequired() )
          {
          logger.error( methodLogName + " - " + description + " is not a directory." );
          result = false;
          }
        }
      else if ( directories[i].isCreatedIfMissing() )
        {
        if ( path.mkdirs() || path.isDirectory() )
          {
          logger.info( methodLogName + " - " + description + " created." );
          }
        else
          {
          logger.error( methodLogName + " - unable to create " + description + "." );
          result = false;
          }
        }
      else if ( directories[i].isRequired() )
        {
        logger.error( methodLogName + " - " + description + " does not exist." );
        result = false;
        }
      }
    return result;
    }

  /**
   * Writes contents to file, replacing or appending to what is there.
   *
   * @return true if the whole string was written.
   */
  public static boolean writeStringToFile( final String contents, final boolean append, final File file )
    {
    final String methodLogName = classLogName + "::writeStringToFile()";
    logger.trace( methodLogName );
    try
      {
      final Writer writer = new OutputStreamWriter( new FileOutputStream( file, append ) );
      try
        {
        writer.write( contents );
        }
      finally
        {
        writer.close();
        }
      }
    catch ( IOException e )
      {
      logger.error( methodLogName + " - unable to write to file [" + file + "] [" + e.getMessage() + "]." );
      return false;
      }
    logger.debug( methodLogName + " - " + contents.length() + " characters written to file [" + file + "]." );
    return true;
    }
  }
