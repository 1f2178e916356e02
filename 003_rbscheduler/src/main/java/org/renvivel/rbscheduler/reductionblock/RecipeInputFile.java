package org.renvivel.rbscheduler.reductionblock;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Models any of the input files required by a recipe.
 *
 * All fields required by this class are passed via its constructor.
 */
public class RecipeInputFile
{
  /**
   * Specify the log name so that messages can be traced to this class.
   */
  static final Logger logger = Logger.getLogger(RecipeInputFile.class);
  /**
   * This is a fixed literal, not taken from the class, so renaming the class leaves every log
   * label unchanged unless this string is edited as well.
   */
  private static final String classLogName = "RecipeInputFile";

  /**
   * Specifies the path to the input file.
   */
  private final File filePath;

  /**
   * Specifies the type of the input file.
   */
  private final String fileType;

  /**
   * Creates a new object.
   *
   * @param filePath specifies the path to the input file.
   * @param fileType specifies the type of the input file.
   *
   * @throws NullPointerException if [filePath] or [fileType] are null.
   */
  public RecipeInputFile(File filePath,
                         String fileType)
      throws NullPointerException
  {
    String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace(methodLogName);

    // Both fields are final and checked here, so the getters never return null. An empty fileType
    // string is not rejected.
    if ((filePath == null) ||
        (fileType == null))
    {
      // The message includes both values, so the log shows which argument was null.
      String message = methodLogName + " - filePath [" + filePath + "] and fileType [" + fileType + "] must not be null.";
      logger.fatal(message);
      throw new NullPointerException(message);
    }

    // Assignment happens only after the check, so a rejected call never produces a half-built
    // object.
    this.filePath = filePath;
    this.fileType = fileType;
  }

  /**
   * Returns the path to the input file.
   *
   * @return the path to the input file.
   */
  public File getFilePath()
  {
    String methodLogName = classLogName + "::getFilePath()";
    logger.trace(methodLogName);
    return filePath;
  }

  /**
   * Returns the type of the input file.
   *
   * @return the type of the input file.
   */
  public String getFileType()
  {
    String methodLogName = classLogName + "::getFileType()";
    logger.trace(methodLogName);
    return fileType;
  }
}
