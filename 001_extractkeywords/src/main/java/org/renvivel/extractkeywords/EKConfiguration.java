/*
 * Builds the run settings from command-line arguments and a properties file, on top of defaults
 * read from the metaconfiguration resource. initConfig must be called before anything else. It
 * parses the arguments, loads the file named by ek.configuration.file.path, runs
 * performInternalConfiguration and then checkConfiguration, and throws at the first stage that
 * fails. performInternalConfiguration fills the sorted input list returned by getFileNames, and
 * getKeywordsDAO picks the output writer from ek.output.mode.
 */
package org.renvivel.extractkeywords;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.extractkeywords.dal.KeywordsDAO;
import org.renvivel.extractkeywords.dal.KeywordsDAOBcp;
import org.renvivel.extractkeywords.dal.KeywordsDAOFile;
import org.renvivel.extractkeywords.dal.KeywordsDAOSyb;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;
import org.renvivel.util.dal.DAOException;

/**
 * Package level configuration class used to support capabilities dependent upon
 * specific configuration parameters.
 */

public class EKConfiguration extends Configuration {

  static final Logger logger = Logger.getLogger(EKConfiguration.class);
  private static final String classLogName = "EKConfiguration";

  private static final String META_CONFIGURATION_PATH =
      "org/renvivel/extractkeywords/EKMetaConfiguration.properties";
  
  /**
   * Absolute paths of the .hdr and .fits inputs, sorted. The list stays empty until
   * performInternalConfiguration runs, and each call of that method appends to it.
   */
  private List<String> fileNames = new ArrayList<String>();

  /**
   * Constructor sets default values based on metaconfiguration values.
   */
  public EKConfiguration() throws NullPointerException, MetaConfigurationError {
    super(META_CONFIGURATION_PATH);
  }

  /**
   * Configure the object.
   *
   * @param arguments command line arguments to configure this object
   *
   * @return the command line return status
   * @throws Exception
   */
  public int initConfig(String[] arguments) throws Exception {
    // Every failure path throws instead of returning, so a normal return always yields 0.
    int retStatus = 0;
    String methodLogName = classLogName + "::initConfig()";

    // Parse the command line
    if (!parseCommandLine(arguments)) {
      // The help text is printed before throwing, so the user sees the valid options.
      String message = classLogName
          + "::initConfig()- command line parsing failed.";
      logger.error(message);
      printCommandLineHelpMessage();
      throw new Exception(message);
    } else {
      logger.info(classLogName
          + "::initConfig() - command line parsing complete.");
    }

    // Load the application configuration file specified on the command line
    if (valueAvailable("ek.configuration.file.path")) {
      // The properties file is mandatory; without a path the final else throws.
      File configurationFile = new File(getString("ek.configuration.file.path"));
      if (!loadApplicationProperties(configurationFile)) {
        String message = classLogName + "::initConfig() - unable to configure from file ["
              + configurationFile + "].";
        logger.error(message);
        throw new Exception(message);
      } else {
        logger.info(classLogName + "::initConfig() - configuration file ["
            + configurationFile + "] loaded.");
        // Internal configuration runs only after the file is loaded, because it reads
        // ek.output.mode, ek.output.dir and ek.input.file, which the file may supply.
        // checkConfiguration runs after the input list is built.
        if (!performInternalConfiguration()) {
          String message = classLogName
              + "::initConfig() - unable to perform internal configuration.";
          logger.error(message);
          throw new Exception(message);
        } else if (!checkConfiguration()) {
          String message = classLogName + "::initConfig() - configuration check failed.";
          logger.error(message);
          throw new Exception(message);
        } else {
          logger.info(" - configuration check passed.");
          logConfiguration(Level.INFO);
          logger.info(classLogName + "::initConfig() - configuration complete.");
        }
      }
    } else {
      String message = classLogName
          + "::initConfig() - no configuration file was specified.";
      logger.error(message);
      throw new Exception(message);
    }

    return retStatus;
  }

  /**
   * Perform the internal configuration.
   *
   * @return a boolean true if the internal configuration was successful false
   *         otherwise.
   *
   */
  private boolean performInternalConfiguration() {
    String methodLogName =
         classLogName + "::performInternalConfiguration()";
    // Failures set retStatus to false without returning, so a bad mode, a missing directory and an
    // empty input set are all logged in one run.
    boolean retStatus = true;
    
    // input/output configuration
    String outMode = getString("ek.output.mode");
    // Only the exact, case-sensitive strings FILE and DB pass this check.
    if(!outMode.equals("FILE") && !outMode.equals("DB")) {
      logger.error(methodLogName + " - Invalid option for ek.output.mode: "+ outMode);
      retStatus = false;
    }
    // In FILE mode the output directory is required, and the literal string NULL counts as unset.
    if(outMode.equals("FILE") && getString("ek.output.dir").equals("NULL")) {
      logger.error(methodLogName + " - You must specify ek.output.dir if you are usinf FILE output mode: "+ outMode);
      retStatus = false;
    }     
    // Construct list of input files
    String inputFilename = getString("ek.input.file");
    File inputFile = new File(inputFilename);
    File[] inputFiles;
    // A directory is listed one level deep, and a plain path becomes a one-element array, so both
    // go through the same suffix filter.
    if(inputFile.isDirectory()) {
      inputFiles = inputFile.listFiles();
    } else {
      inputFiles = new File[] {inputFile};
    }
    for(File f: inputFiles) {
      // The suffix test is case-sensitive, so a file named x.FITS is skipped.
      if(f.getName().endsWith(".hdr") || f.getName().endsWith(".fits")) {
        fileNames.add(f.getAbsolutePath());
      }
    }
    Collections.sort(fileNames);
    if(fileNames.size() == 0) {
      logger.error(methodLogName + " - No files found for processing, exiting now");
      retStatus = false;
    }
    
    return retStatus;
  }
  
  /**
   * Returns the field itself rather than a copy.
   */
  public List<String> getFileNames() {
    return fileNames;
  }

  
  /**
   * DB builds a KeywordsDAOSyb from the database URL, user, password and table. FILE builds a
   * KeywordsDAOFile rooted at ek.output.dir. BCP builds a KeywordsDAOBcp that writes its temporary
   * files under /tmp. Any other mode leaves kwDao null and ends in a DAOException.
   */
  public KeywordsDAO getKeywordsDAO() throws DAOException {
    String methodLogName = classLogName + "::getKeywordsDAO()";
    
    KeywordsDAO kwDao = null;
    
    String output = getString("ek.output.mode");
    if(output.equals("DB")) {
      logger.info("Using database output");
      kwDao = new KeywordsDAOSyb(getString("ek.database.url"),getString("ek.database.username"),getString("ek.database.password"),getString("ek.database.table"));
    } else if(output.equals("FILE")) {
      logger.info("Using file output");
      kwDao = new KeywordsDAOFile(getString("ek.output.dir"));
    } else if(output.equals("BCP")) {
      logger.info("Using bcp output");                   
      kwDao = new KeywordsDAOBcp(getString("ek.bcp.command"),getString("ek.database.alias"),getString("ek.database.username"),getString("ek.database.password"),getString("ek.database.table"),"/tmp");
    }
    
    if(kwDao == null) {
      throw new DAOException(methodLogName + " - unable to create a proper instance of KeywordsDAO");      
    }
    return kwDao;
  }
}
