package org.renvivel.rbscheduler.reductionblock;

import java.io.BufferedReader;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * The <code>ReductionBlockParser</code> class parses the contents of RB files,
 * populating their respective internal data attributes.
 * </p>
 */
final class ReductionBlockParser {
  /** Logging service. */
  static final Logger logger = Logger
      .getLogger(ReductionBlockParser.class);

  /** The name of this class, as used in log messages. */
  private static final String classLogName = "ReductionBlockParser";

  /**
   * Prevents the instantiation of <code>ReductionBlockParser</code> objects.
   */
  private ReductionBlockParser() {
    String methodLogName = "ReductionBlockParser::ReductionBlockParser()";

    logger.trace(methodLogName);

    return;
  }

  /**
   * Parses the specified <code>ReductionBlock</code>, populating the
   * attributes of the RB.
   * 
   * @param reductionBlock
   *          the RB whose attributes are to be populated.
   * @return <code>true</code> if the RB was successfully parsed, otherwise
   *         <code>false</code>.
   * @throws java.lang.IllegalStateException
   *           if the RB has already been populated.
   * @throws java.lang.NullPointerException
   *           if <code>reductionBlock</code> is <code>null</code>.
   */
  static boolean parseRB(final ReductionBlock reductionBlock) throws IllegalStateException, NullPointerException {
    String methodLogName = "ReductionBlockParser::parseRB()";

    logger.trace(methodLogName);
    String rbName = null;

    if (reductionBlock == null) {
      String message = methodLogName
          + " - reductionBlock must not be null.";

      logger.fatal(message);
      throw new NullPointerException(message);
    }
    // The name is fetched only after the null check, and is used in every later log message.
    rbName = reductionBlock.getRBName();

    // This guard makes parsing one-shot: an RB that is already populated is never re-read or
    // overwritten.
    if (reductionBlock.isPopulated()) {
      String message = methodLogName + " - RB [";

      message = message + rbName + "] has already been populated.";
      logger.fatal(message);
      throw new IllegalStateException(message);
    }

    /** The keyword delimiting the recipe name in the RB file. */
    final String RECIPE_KEYWORD = "recipe:";
    /** The keyword delimiting the instrument name in the RB file. */
    final String INSTRUMENT_KEYWORD = "instrument:";
    /** The symbol indicating that a new file list or block is commencing. */
    final String OPEN_BLOCK = "{";
    /** The symbol indicating that a file list or block is complete. */
    final String CLOSE_BLOCK = "}";

    /** Indicates failure to parse the RB file. */
    final int PARSE_ERROR = 0;
    /** Searching for <code>RECIPE_KEYWORD</code>. */
    final int PARSE_RECIPE = 1;
    /** Searching for <code>INSTRUMENT_KEYWORD</code>. */
    final int PARSE_INSTRUMENT = 2;
    /** Searching for the product location. */
    final int PARSE_PRODUCT_LOCATION = 3;
    /** Searching for the open block indicating the raw file block. */
    final int PARSE_RAW_FILE_BLOCK = 4;
    /** Parsing the raw file list. */
    final int PARSE_RAW_FILE_LIST = 5;
    /** Searching for the open block indicating the calibration file block. */
    final int PARSE_CALIB_FILE_BLOCK = 6;
    /** Parsing the calibration file list. */
    final int PARSE_CALIB_FILE_LIST = 7;
    /** Parsing the recipe parameters. */
    final int PARSE_RECIPE_PARAMETERS = 8;

    /** Indicates the current stage of the parsing algorithm. */
    int currentParsingStage = PARSE_RECIPE;
    /** The current line number within the RB file. */
    int currentLineNumber = 0;
    /** The current line contents. */
    String currentLine = null;
    /** Tokens from the current line. */
    String[] currentTokens = null;

    /** The name of the recipe to be executed. */
    String recipe = null;
    /** The instrument associated with the above recipe. */
    String instrument = null;

    /** The target product directory. */
    File productDirectory = null;
    /** The product filename prefix, as a String. */
    String productFilenamePrefix = null;
    /** The set of raw files associated with this RB. */
    LinkedList<RecipeInputFile> rawFileList = new LinkedList<RecipeInputFile>();
    /** The set of calibration files associated with this RB. */
    LinkedList<RecipeInputFile> calibFileList = new LinkedList<RecipeInputFile>();
    /** The set of recipe parameters associated with this RB. */
    LinkedList<String> recipeParameterList = new LinkedList<String>();

    BufferedReader rbReader = reductionBlock.getBufferedRBFileReader();

    // An RB that cannot be opened returns false rather than throwing, and nothing is read or
    // closed.
    if (rbReader == null) {
      logger
          .error(methodLogName + " - RB [" + rbName + "] could not be opened for parsing.");
      return false;
    }
    logger.debug(methodLogName + " - parsing RB [" + rbName + "].");

    while (true) {
      try {
        // The counter is bumped before each read, so line numbers are 1-based; at end of file it
        // is one past the last real line.
        ++currentLineNumber;
        currentLine = rbReader.readLine();
      } catch (Exception e) {

        logger.error(methodLogName + " - RB ["
            + rbName
            + "] Line ["
            + currentLineNumber
            + "]: error ["
            + e.getMessage()
            + "] whilst attempting to read line from RB file.");

        // A read failure is recorded as a parse error, so the method returns false after closing
        // the reader.
        currentParsingStage = PARSE_ERROR;
        break;
      }

      /* If we've reached the end of file then break. */
      if (currentLine == null) {
        logger
            .debug(methodLogName + " - RB [" + rbName + "] Line [" + currentLineNumber + "]: end of RB file.");
        break;
      }

      currentLine = currentLine.trim();
      // Splitting the trimmed line means there is never a leading empty token. An empty line still
      // yields one empty token, which the next check skips, so every switch case below may read
      // currentTokens[0] and take substring(0, 1) of it.
      currentTokens = currentLine.split("\\s+");

      /* If the line contains no data then ignore it. */
      if (currentLine.length() == 0) {
        logger
            .debug(methodLogName + " - RB [" + rbName + "] Line [" + currentLineNumber + "]: ignoring empty line.");
        continue;
      }

      switch (currentParsingStage) {

        case PARSE_RECIPE:
        case PARSE_INSTRUMENT:
          /*
           * Parse either the recipe name or the name of the associated
           * instrument.
           */
          String KEYWORD = currentParsingStage == PARSE_RECIPE
              ? RECIPE_KEYWORD
              : INSTRUMENT_KEYWORD;
          String valueType = currentParsingStage == PARSE_RECIPE
              ? "recipe"
              : "instrument";

          // The keyword is matched case-insensitively and must be its own token. "recipe: name" is
          // accepted, but "recipe:name" is one token and fails.
          if (KEYWORD.equalsIgnoreCase(currentTokens[0]) == false) {
            logger.error(methodLogName + " - RB ["
                + rbName
                + "] Line ["
                + currentLineNumber
                + "]: expected keyword ["
                + KEYWORD
                + "].");
            currentParsingStage = PARSE_ERROR;
            break;
          }

          // Exactly two tokens are required, so a recipe or instrument name containing whitespace
          // is rejected, and so is trailing text.
          if (currentTokens.length != 2) {
            logger.error(methodLogName + " - RB ["
                + rbName
                + "] Line ["
                + currentLineNumber
                + "]: line does not satisfy format ["
                + KEYWORD + " " + valueType.toUpperCase() + "_NAME]");
            currentParsingStage = PARSE_ERROR;
            break;
          }

          logger.debug(methodLogName + " - RB ["
              + rbName
              + "] Line ["
              + currentLineNumber
              + "]: "
              + valueType
              + " ["
              + currentTokens[1]
              + "].");

          if (currentParsingStage == PARSE_RECIPE) {
            recipe = currentTokens[1];
            currentParsingStage = PARSE_INSTRUMENT;
          } else {
            instrument = currentTokens[1];
            currentParsingStage = PARSE_PRODUCT_LOCATION;
          }
          break;

        case PARSE_PRODUCT_LOCATION: {
          File     productLocation = null;
          
          /*
           * Parse the absolute path to the product directory and product
           * filename prefix.
           */
          if (currentTokens.length != 1) {
            logger.error(methodLogName + " - RB ["
                + rbName
                + "] Line ["
                + currentLineNumber
                + "]: expected product location.");
            currentParsingStage = PARSE_ERROR;
            break;
          }
          
          // A leading '{' only warns, because the line is still taken as the product location.
          // This catches a missing location line where the raw block opens early.
          if (OPEN_BLOCK.equals(currentTokens[0].substring(0, 1))) {
        	  logger.warn(methodLogName + " - RB ["
                      + rbName
                      + "] Line ["
                      + currentLineNumber
                      + "]: presumed product location ["
                      + currentTokens[0]
                      + "] starts with '"
                      + OPEN_BLOCK
                      + "'; this may indicate a malformed RB.");
          }
          
          productLocation = new File(currentTokens[0]);
          // For "/data/out/prefix" the directory is "/data/out" and the prefix is "prefix". A bare
          // name with no separator gives no directory, which is a parse error.
          productDirectory = productLocation.getParentFile();
          productFilenamePrefix = productLocation.getName();
          if (productDirectory == null) {
            logger.error(methodLogName + " - RB [" + rbName + "] Line [" + currentLineNumber + "]: product location has no directory.");
            currentParsingStage = PARSE_ERROR;
            break;
          }

          logger.debug(methodLogName + " - RB ["
              + rbName
              + "] Line ["
              + currentLineNumber
              + "]: product directory ["
              + productDirectory
              + "] product filename prefix ["
              + productFilenamePrefix
              + "].");

          currentParsingStage = PARSE_RAW_FILE_BLOCK;
        }
          break;

        case PARSE_RAW_FILE_BLOCK:
        case PARSE_CALIB_FILE_BLOCK: {
          String message = methodLogName + " - RB [" + rbName + "] Line [" + currentLineNumber + "]: ";

          // '{' must stand alone on its line. "{ file type" or "{file" is rejected, with a
          // different message for the second case.
          if ((currentTokens.length == 1) && OPEN_BLOCK.equals(currentTokens[0])) {
            if (currentParsingStage == PARSE_RAW_FILE_BLOCK) {
              message += "commencing raw file list.";
              currentParsingStage = PARSE_RAW_FILE_LIST;
            } else {
              message += "commencing calibration file list.";
              currentParsingStage = PARSE_CALIB_FILE_LIST;
            }
            
            logger.debug(message);
            break;
          }

          if (OPEN_BLOCK.equals(currentTokens[0].substring(0, 1))) {
              message += "symbol '" + OPEN_BLOCK + "' must appear on a line by itself, ";
          } else {
              message += "expected symbol '" + OPEN_BLOCK + "', ";
          }      
          message += "in order to start the " + (currentParsingStage == PARSE_RAW_FILE_BLOCK ? "raw" : "calibration") + " file list.";
          logger.error(message);
          
          currentParsingStage = PARSE_ERROR;
        }
          break;

        case PARSE_RAW_FILE_LIST:
        case PARSE_CALIB_FILE_LIST: {
          String fileListType = currentParsingStage == PARSE_RAW_FILE_LIST
              ? "raw"
              : "calibration";
          List<RecipeInputFile> fileList = currentParsingStage == PARSE_RAW_FILE_LIST
              ? rawFileList
              : calibFileList;

          /* Is the file list complete? */
          if ((currentTokens.length == 1) && CLOSE_BLOCK.equals(currentTokens[0])) {
            logger.debug(methodLogName
                + " - RB ["
                + rbName
                + "] Line ["
                + currentLineNumber
                + "]: "
                + fileListType
                + " file list complete.");
            // Closing the raw list moves to the calibration block, and closing the calibration
            // list moves to the parameters. The order raw, calibration, parameters is fixed.
            currentParsingStage = currentParsingStage == PARSE_RAW_FILE_LIST
                ? PARSE_CALIB_FILE_BLOCK
                : PARSE_RECIPE_PARAMETERS;
            break;
          }

          // Each entry needs exactly a filename and a type, so filenames containing whitespace
          // cannot be listed. An immediate '}' gives an empty list.
          if (currentTokens.length != 2) {
            logger.error(methodLogName + " - RB ["
                + rbName
                + "] Line ["
                + currentLineNumber
                + "]: expected symbol '"
                + CLOSE_BLOCK
                + "' or filename/type pair of format ["
                + "FILENAME FILETYPE] whilst parsing the "
                + fileListType
                + " file list.");
            currentParsingStage = PARSE_ERROR;
            break;
          }

          logger.debug(methodLogName
              + " - RB ["
              + rbName
              + "] Line ["
              + currentLineNumber
              + "]: "
              + fileListType
              + " file ["
              + currentTokens[0]
              + "]["
              + currentTokens[1]
              + "].");

          /* Add this file to the list of raw or calibration files. */
          fileList.add(new RecipeInputFile(new File(currentTokens[0]), currentTokens[1]));
        }
          break;

        case PARSE_RECIPE_PARAMETERS:
          logger.debug(methodLogName
              + " - RB ["
              + rbName
              + "] Line ["
              + currentLineNumber
              + "]: recipe parameter ["
              + currentLine
              + "].");

          // Every remaining non-empty line is kept whole after trimming, without tokenising.
          // Braces or keywords here are stored as parameters, not parsed.
          recipeParameterList.add(currentLine);
          break;
          
        // PARSE_ERROR has no case, but the loop exits before a line is ever switched on in that
        // stage.
        default:
          logger.error(methodLogName
              + " - RB ["
              + rbName
              + "] Line ["
              + currentLineNumber
              + "]: unknown parsing stage ["
              + currentParsingStage
              + "]. This is a bug; please report it.");

          currentParsingStage = PARSE_ERROR;
      } // End switch (currentParsingStage)

      /* Did the above processing switch result in an error? */
      if (currentParsingStage == PARSE_ERROR) {
        // Leaving here skips any further lines. currentParsingStage stays PARSE_ERROR, so the
        // success check below fails.
        break;
      }
    } // End while(true)

    /* Close the reader. */
    try {
      // The reader is closed on every path that reaches the loop's end, including parse errors. A
      // close failure returns false even after a complete parse, and the RB is then left
      // unpopulated.
      rbReader.close();
    } catch (Exception e) {
      logger.error(methodLogName
          + " - reader for RB ["
          + rbName
          + "] could not be closed ["
          + e.getMessage()
          + "].");

      return false;
    }
    
    // Success is only possible if the calibration block was closed. Reaching end of file in any
    // earlier stage, including inside an unclosed list, fails. Recipe parameters may be absent.
    if (currentParsingStage != PARSE_RECIPE_PARAMETERS) {
      logger.error(methodLogName + " - RB [" + rbName + "] could not be parsed.");
      return false;
    }
    logger.debug(methodLogName + " - successfully parsed RB [" + rbName + "].");

    // The RB is populated only here, after a full parse and a successful close, so every false
    // return leaves it unpopulated.
    reductionBlock.populate(recipe, instrument, productDirectory, productFilenamePrefix, rawFileList, calibFileList, recipeParameterList);
    return true;
  }
}
