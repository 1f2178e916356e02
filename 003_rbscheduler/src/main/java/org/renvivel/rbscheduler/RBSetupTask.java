/*
 * Prepares reduction blocks for execution and accepts only reduction-block messages whose block is
 * in progress. For each block it checks the working directory and the required directories, then
 * writes the SOF input list. The checks run in a fixed order, and the first failure marks the
 * block with the external-error state; a block that passes keeps its state unchanged. The SOF file
 * lists every raw input file and then every calibration file, one path and file type per line.
 */
package org.renvivel.rbscheduler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.RecipeInputFile;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class RBSetupTask extends ProcessingTask
  {
  static final Logger logger = Logger.getLogger( RBSetupTask.class );
  private static final String  classLogName = RBSetupTask.class.getSimpleName();
  /**
   * Taken from the platform, so SOF lines end in the host system's line separator.
   */
  private static final String EOL = System.getProperty( "line.separator");

  RBSetupTask()
    {
    super( classLogName, 1, 0 );
    final String methodLogName = classLogName + "::" + classLogName + "()";
    logger.trace( methodLogName );
    }

  protected boolean canProcessMessage( final Message message )
    {
    final String methodLogName = classLogName + "::canProcessMessage()";
    logger.trace( methodLogName );

    // process casts every message to RBSMessage without checking, so it depends on receiving only
    // messages accepted here.
    if ( ( message instanceof RBSMessage ) &&
         ( message.getMessageType() == RBSMessage.REDUCTION_BLOCK ) )
      {
      final RBSMessage msg = (RBSMessage) message;
      // only reduction blocks in state 1 are prepared here
      final boolean acceptMessage = ( msg.getRBState() == ReductionBlock.RB_IN_PROGRESS );
      logger.debug( methodLogName + ( acceptMessage ? " - can" : " - cannot" ) +
                    " process message [" + msg.getMessageIDString() + "]." );
      return acceptMessage;
      }

    logger.debug( methodLogName + " - cannot process message [" +
                  message.getMessageTypeString() + "]." );
    return false;
    }

  protected void process( final List< Message > msgList )
    {
    final String methodLogName = classLogName + "::process()";
    logger.trace( methodLogName );

    final Iterator< Message > msgIterator = msgList.iterator();
    RBSMessage message = null;
    ReductionBlock reductionBlock = null;
    int rbState = 0;
    while ( msgIterator.hasNext() )
      {
      message = (RBSMessage) msgIterator.next();
      reductionBlock = message.getReductionBlock();
      // Starts from the block's own state. A block that is no longer in progress at this point is
      // logged as not prepared, and that same state is written back.
      rbState = reductionBlock.getRBState();

      // Each later check runs only if the earlier ones passed. A stale working directory therefore
      // prevents both the required-directory check and the SOF write.
      if ( reductionBlock.requiresCleanWorkingDirectory() &&
           FileSystemOperations.exists( reductionBlock.getWorkingDirectory() ) )
        {
        logger.error( methodLogName + " - an old version of the temporary" +
                      " working directory [" + reductionBlock.getWorkingDirectory() + "]" +
                      " required by " + message.getMessageIDString() + " is present." +
                      " This reduction block cannot be executed until that directory" +
                      " is removed." );
        rbState = ReductionBlock.RB_EXTERNAL_ERROR;
        }
      else if ( !FileSystemOperations.checkForDirectories( reductionBlock.getRequiredDirectories() ) )
        {
        logger.error( methodLogName +
                      " - unable to ensure the presence of required directories" +
                      " whilst preparing to execute " + message.getMessageIDString() + "." );
        rbState = ReductionBlock.RB_EXTERNAL_ERROR;
        }
      else if ( !createSOFFile( reductionBlock ) )
        {
        rbState = ReductionBlock.RB_EXTERNAL_ERROR;
        }

      if ( rbState == ReductionBlock.RB_IN_PROGRESS )
        {
        logger.debug( methodLogName + " - " +
                      message.getMessageIDString() +
                      " prepared for execution." );
        }
      else
        {
        logger.error( methodLogName + " - unable to prepare " +
                      message.getMessageIDString() +
                      " for execution." );
        // The state is written back only on failure; a prepared block keeps RB_IN_PROGRESS.
        reductionBlock.setRBState( rbState );
        }
      }
    }

  private boolean createSOFFile( final ReductionBlock reductionBlock )
    {
    final String methodLogName = classLogName + "::createSOFFile()";
    logger.trace( methodLogName );
    final StringBuffer fileContents = new StringBuffer();
    int entryCount = 0;

    // Raw files are written before calibration files. One raw entry a.fits of type X and one
    // calibration entry b.fits of type Y give two lines: "a.fits X", then "b.fits Y".
    Iterator< RecipeInputFile > rawFileListIterator = reductionBlock.getRawFileList().iterator();
    RecipeInputFile inputFile = null;
    while ( rawFileListIterator.hasNext() )
      {
      inputFile = rawFileListIterator.next();
      ++entryCount;
      fileContents.append( inputFile.getFilePath() );
      fileContents.append( ' ' );
      fileContents.append( inputFile.getFileType() );
      fileContents.append( EOL );
      }

    Iterator< RecipeInputFile > calibFileListIterator = reductionBlock.getCalibFileList().iterator();
    while ( calibFileListIterator.hasNext() )
      {
      inputFile = calibFileListIterator.next();
      ++entryCount;
      fileContents.append( inputFile.getFilePath() );
      fileContents.append( ' ' );
      fileContents.append( inputFile.getFileType() );
      fileContents.append( EOL );
      }

    // The whole file is built in memory and written in one call. With both lists empty, the
    // written contents are empty and the logged count is 0.
    if ( FileSystemOperations.writeStringToFile(
           fileContents.toString(),
           false,
           reductionBlock.getSOFFile()
         ) )
      {
      logger.debug( methodLogName + " - [" + entryCount + "] entries" +
                    " written to SOF file [" + reductionBlock.getSOFFile() + "]." );
      }
    else
      {
      logger.error( methodLogName + " - unable to write SOF file [" +
                    reductionBlock.getSOFFile() + "]." );
      // The caller turns a false return into the external-error state for the block.
      return false;
      }
    return true;
    }
  }
