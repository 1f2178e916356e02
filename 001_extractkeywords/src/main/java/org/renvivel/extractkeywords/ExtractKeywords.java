/*
 * Runs the extraction over each configured input file. For every file it opens a header handler
 * and derives an id from the ARCFILE card of the first header. If the writer already knows that
 * id, the file is skipped; otherwise every card of every HDU becomes a Keyword and the batch is
 * sent to the writer. extractDpId must run before extractKeywords, because the id, prefix and time
 * it stores in fields are stamped on each Keyword.
 */
package org.renvivel.extractkeywords;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.renvivel.extractkeywords.dal.Keyword;
import org.renvivel.extractkeywords.dal.KeywordsDAO;
import org.renvivel.oca.fits.DataTransportFormatHandler;
import org.renvivel.oca.fits.FITSHandler;
import org.renvivel.oca.fits.FileHandlerException;
import org.renvivel.oca.fits.HDRHandler;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.TypedHeaderCardException;

public class ExtractKeywords {

  static final Logger logger = Logger.getLogger(ExtractKeywords.class);
  private static final String classLogName = "HeaderIngest";

  private EKConfiguration d_config;

  /**
   * Shared buffer for the current file's keywords; extractKeywords clears it before each file.
   */
  private List<Keyword> d_keywords = new ArrayList<Keyword>();
  private KeywordsDAO kwDao;

  /**
   * Set by extractDpId. Instrument and time are set only when ARCFILE matches the prefix.date
   * pattern; otherwise they are null.
   */
  private String d_dpId;
  private String d_instrument;
  private Timestamp d_dpTime;

  /**
   * The writer is created once here and reused for all files.
   */
  public ExtractKeywords(EKConfiguration config) throws Exception {
    d_config = config;
    kwDao = config.getKeywordsDAO();
  }

  public void execute() throws Exception {
    List<String> filenames = d_config.getFileNames();
    for (String filename : filenames) {
      try {
        DataTransportFormatHandler fileHandler = null;
        // Create handler for current file
        if(filename.endsWith(".hdr")) {
           fileHandler = new HDRHandler(filename);
        } else if(filename.endsWith(".fits")) {
           fileHandler = new FITSHandler(filename);
        }
        // Names with neither suffix leave the handler null and are skipped without a message.
        if (fileHandler != null) {
          execute(fileHandler);       
        }
      } catch (FileHandlerException e) {
        // A FileHandlerException from opening the file or from extractDpId is logged, and the loop
        // moves on to the next file. Any other exception stops the run, including the plain
        // Exception that extractKeywords wraps around handler errors.
        String message = classLogName + "::execute() - "+ e.getMessage();
        logger.error(message);
      }
    }
  }

  public void execute(DataTransportFormatHandler handler) throws Exception {
    extractDpId(handler);
    logger.info("Processing file: "+ d_dpId);
    if(kwDao.findDpId(d_dpId)) {
      logger.warn(d_dpId +" already processed");
      return;
    }
    extractKeywords(handler);

    for (Keyword kw : d_keywords) {
      logger.debug(kw.getName() + " " + kw.getValue() + " "
          + kw.getExtensionIndex() + " " + kw.getIndex());
    }
    kwDao.insert(d_keywords);
    logger.info(d_dpId +" successfully processed");

  }

  /**
   * Extract the keywords from all the headers of the handler
   *
   * @throws Exception
   */
  private void extractKeywords(DataTransportFormatHandler handler)
      throws Exception {
    String methodLogName = classLogName + "::extractKeywords() - ";

    d_keywords.clear();

    int extensionIndex;
    for (extensionIndex = 0; extensionIndex < handler.getNumberOfHDUs(); extensionIndex++) {
      try {
        logger.debug(methodLogName + "extracting header " + extensionIndex);
        TypedHeaderCard[] cards = handler.getFITSCards(extensionIndex);
        int cardIndex = 0;
        for (TypedHeaderCard card : cards) {
          // Cards whose key starts with === are skipped and do not advance cardIndex. For example,
          // keys A, ===X, B get indexes 0 and 1.
          if(!card.getKey().startsWith("===")) {
            Keyword kw = Keyword.fromCard(card);
            kw.setDpId(d_dpId);
            kw.setDpPrefix(d_instrument);
            kw.setDpTime(d_dpTime);
            kw.setExtensionIndex(extensionIndex);
            kw.setIndex(cardIndex);
            d_keywords.add(kw);
            cardIndex++;
          }
        }
      } catch (FileHandlerException e) {
        throw new Exception(e.getMessage());
      } catch (TypedHeaderCardException e) {
        throw new Exception(e.getMessage());
      }
    }
    
  }
  
  

  
  /**
   * The id is the ARCFILE value with .fits removed. The greedy regex splits at the second-to-last
   * dot: A.B.2010-05-01T12:34:56.789 gives prefix A.B and a time parsed from
   * 2010-05-01T12:34:56.789. An id with fewer than two dots leaves prefix and time null. A
   * remainder that is not a date in this format makes sdf.parse throw.
   */
  private void extractDpId(DataTransportFormatHandler handler) throws Exception {
    // Extract DpId
    String [] keys = new String[1];
    keys[0] = "ARCFILE";
    TypedHeaderCard[] foundCards = handler.getFITSCards(0, keys);
    d_dpId = foundCards[0].getValue().replace(".fits", "");
    Pattern pattern = Pattern.compile( "(.*)\\.(.*\\..*)" );
    Matcher matcher = pattern.matcher( d_dpId );
    String dateString = "";
    d_instrument = null;
    d_dpTime = null;
    if (matcher.matches() && matcher.groupCount() == 2) {
       d_instrument = matcher.group( 1 );
       dateString = matcher.group( 2 );
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
       d_dpTime = new Timestamp(sdf.parse(dateString).getTime());
    }
    logger.debug("dpId = "+ d_dpId);
    logger.debug("instrument = "+ d_instrument);
    logger.debug("date = "+ d_dpTime);
  }
  
 

  /**
   * Any exception from configuration, writer creation or processing is logged by its message only.
   */
  public static void main(String[] args) {
    try {
      EKConfiguration config = new EKConfiguration();
      config.initConfig(args);
      ExtractKeywords ek = new ExtractKeywords(config);
      ek.execute();
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }

}
