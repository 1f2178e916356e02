package org.renvivel.util.filesystem;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;

/**
 * Accepts file names that end with a given extension, e.g. ".rb". The directory is not looked at,
 * so it may be null.
 */
public class FileExtensionFilter implements FilenameFilter
  {
  static final Logger logger = Logger.getLogger( FileExtensionFilter.class );
  private static final String  classLogName = FileExtensionFilter.class.getSimpleName();

  private final String fileExtension;

  /**
   * @param fileExtension the extension, including any leading dot.
   */
  public FileExtensionFilter( final String fileExtension )
    {
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    this.fileExtension = fileExtension;
    }

  public boolean accept( final File directory, final String name )
    {
    return name.endsWith( fileExtension );
    }

  public String getFileExtension()
    {
    return fileExtension;
    }
  }
