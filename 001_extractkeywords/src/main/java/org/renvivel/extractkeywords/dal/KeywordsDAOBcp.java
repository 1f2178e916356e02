/*
 * Loads a keyword batch by writing it to a temporary file and running an external command built
 * from a template. The constructor fills in $TABLE, $SRV, $USER and $PASSWORD once, and each batch
 * fills in $FILE with its temp file path.
 */
package org.renvivel.extractkeywords.dal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.misc.SystemCommand;

@Deprecated
public class KeywordsDAOBcp implements KeywordsDAO {
	
	  static final Logger logger = Logger.getLogger(KeywordsDAOSyb.class);
	  
	  private File d_tempDir;
	  /**
	   * Template with every placeholder but $FILE filled in. For example, "load $TABLE from $FILE"
	   * with table KW becomes "load KW from $FILE".
	   */
	  private String d_cmdLine;
	  private String d_password;
	  	
	public KeywordsDAOBcp(String commandline, String dbAlias, String dbUser,String dbPassword, String dbTable, String tempDirname) {
		d_tempDir = new File(tempDirname);
		d_password = dbPassword;
		
		// Substitute the values literally, they may contain '$' or '\'
		d_cmdLine = commandline;
		d_cmdLine = d_cmdLine.replaceAll("\\$TABLE", Matcher.quoteReplacement(dbTable));
		d_cmdLine = d_cmdLine.replaceAll("\\$SRV", Matcher.quoteReplacement(dbAlias));
		d_cmdLine = d_cmdLine.replaceAll("\\$USER", Matcher.quoteReplacement(dbUser));
		d_cmdLine = d_cmdLine.replaceAll("\\$PASSWORD", Matcher.quoteReplacement(dbPassword));
	}

    @Override
    public boolean findDpId(String dpId) throws DAOException {
        // Always false, so every file reaches insert, where rows already present are caught by the
        // duplicate-message check.
        return false;
    }

	@Override
	public void insert(Keyword keyword) throws DAOException {
		throw new DAOException("KeywordsDAOBcp::insert(Keyword) not implemented");
	}

	@Override
	public void insert(List<Keyword> keywords) throws DAOException {
		if(keywords.size() == 0) {
			return;
		}
		
		
		try {
			// One row per keyword, as given by Keyword.toString. The file is deleted in the
			// finally block whether the writing or the command succeeds or fails.
			File kwFile = File.createTempFile("headeringest","bcp", d_tempDir);
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(kwFile));			
				try {
					for(Keyword kw: keywords) {
						bw.write(kw.toString()+"\n");			
					}
				} finally {
					// Closing the writer before the command runs means every row is on disk when
					// the loader reads the file.
					bw.close();
				}
				
				SystemCommand bcp = new SystemCommand();
				
				String cmd = d_cmdLine.replaceAll("\\$FILE", Matcher.quoteReplacement(kwFile.getAbsolutePath()));
				bcp.setCommandLine(cmd);
				
				// Keep the password out of the log
				String logCmd = d_password.isEmpty() ? cmd : cmd.replace(d_password, "********");
				logger.debug("Going to execute '"+logCmd+"'");
				if(bcp.execute() != 0) {
					String out =	bcp.getStandardOutputString();
					String err = bcp.getStandardErrorString();
					String errMess = "stdout = ["+out+"]\nstderr = ["+err+"]";
					logger.debug(errMess);
					// A failed exit whose stdout holds this server message is only warned about,
					// as rows already present. Any other failure throws with both output streams.
					if(!out.contains("Msg 2601, Level 14, State 1")) {
					  throw new DAOException(errMess);
					} else {
					  logger.warn("KeywordsDAOBcp::insert(List<Keyword>): one or more rows already present");
					}					
				}
			}  catch(IllegalStateException e) {
				throw new DAOException(e.getMessage());
			} catch (InterruptedException e) {
				throw new DAOException(e.getMessage());
			} catch (TimeoutException e) {
		        throw new DAOException(e.getMessage());
      } finally {
			   kwFile.delete();
			}
		} catch(IOException e) {
			throw new DAOException(e.getMessage());
		}
	}
}
