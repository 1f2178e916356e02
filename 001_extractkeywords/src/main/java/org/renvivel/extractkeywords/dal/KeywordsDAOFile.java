/*
 * Stores each data product's keywords as one text file named by its id inside a base directory.
 * The existence of that file marks the id as processed.
 */
package org.renvivel.extractkeywords.dal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.renvivel.util.dal.DAOException;

public class KeywordsDAOFile implements KeywordsDAO {
	
	private String d_baseDir;

	public KeywordsDAOFile(String baseDir) {
		d_baseDir = baseDir;
	}

	@Override
	public boolean findDpId(String dpId) throws DAOException {
	  File kwFile = outputFile(dpId);
	  return kwFile.exists();
	}

	/**
	 * Rejects any id whose canonical path leaves the base directory, such as ../x. The separator
	 * added to the prefix keeps base /out from accepting /out2/x.
	 */
	private File outputFile(String dpId) throws DAOException {
		File kwFile = new File(d_baseDir+"/"+dpId);
		try {
			String basePath = new File(d_baseDir+"/").getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if(!kwFile.getCanonicalPath().startsWith(prefix)) {
				throw new DAOException("KeywordsDAOFile: invalid dpId for output file: " + dpId);
			}
		} catch(IOException e) {
			throw new DAOException(e.getMessage());
		}
		return kwFile;
	}
	
	@Override
	public void insert(Keyword keyword) throws DAOException {
		throw new DAOException("KeywordsDAOFile::insert(Keyword keyword) not implemented");
	}

	@Override
	public void insert(List<Keyword> keywords) throws DAOException {
		if(keywords.size() == 0) {
			return;
		}

		// The file is named from the first keyword's id, and FileWriter without append replaces
		// any existing file.
		File kwFile = outputFile(keywords.get(0).getDpId());
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(kwFile));
			try {
				for(Keyword kw: keywords) {
					bw.write(kw.toString()+"\n");			
				}
			} finally {
				bw.close();
			}
		} catch(IOException e) {
			throw new DAOException(e.getMessage());
		}
	}

}
