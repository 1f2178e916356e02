package org.renvivel.gasgano.datamodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.filesystem.DFSTextFile;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.BaseName;

/**
 * This class represents a reduction block.  It is a special kind of ASCII
 * file whose file extension is usually <tt>&quot;.rb&quot;</tt>.
 *
 */
public class ReductionBlock extends DFSTextFile{


    private Vector inputFiles; 
    private Vector masterCalibFiles;
    private String productBaseName;
    private String productDirectory;
    
    /**
     * 1-based line number of the product path, because lineNumber is incremented before the
     * checks.
     */
    public static final int PRODUCT_LINE_NUMBER = 5;
    /**
     * File lines after the second line starting with "{" go to the master calibration list instead
     * of the input list.
     */
    public static final int NUM_LEFT_BRACES_BEFORE_CAL_FILES = 2;

    public static final String RB_EXEC_ERR_1 = ".rZ";
    public static final String RB_EXEC_ERR_2 = ".rY";
    public static final String RB_EXEC_OK = ".rX";
    public static final String RB_NOT_EXEC = ".rb";
    
    /**
     * Create a reduction block without reading/parsing the associated file.
     *
     * @param fileSystemPath The path to the <tt>.rb</tt> file.
     */
    public ReductionBlock(String fileSystemPath) {

	// Let the super class manage the file handling mechanisms 
	super ( fileSystemPath );
	
    }

    /**
     * Returns the fully qualified names of all input files of a reduction block.
     *
     * @return The list of input files, which is calculated by scanning the reduction block file. 
     * Since this operation 
     * 		is based on an heuristic approach, the result might be incorrect.
     */
    public Vector getInputFileNames(){
	
		return inputFiles; 
    }
    
    /**
     * Returns the fully qualified names of all the master calibration input files of a reduction block.
     *
     * @return The list of files.
     */
    public Vector getMasterCalibFileNames(){
	
		return masterCalibFiles; 
    }
    
    /**
     * Returns the product base name of a reduction block. THis can be any URL, usually it will be a file name.
     *
     * @return The string containing the base name of a product.
     */
    public String getProductBaseName(){

	return productBaseName;

    }

    /**
     * Returns the directory portion of the reduction block product URL. This can be any URL, usually 
     * it will be a file directory.
     *
     * @return The string containing the directory part of the product URL.
     */
    public String getProductDirectory(){

	return productDirectory;

    }

    @Override
    public int readFile(){

		int lineNumber = 0;
		int braceNumber = 0;
		boolean productFound = false;
		boolean calibFilesFound = false;
	
		String currentLine = null;
	
		// Status codes set in this method: 1 when the file cannot be opened, 2 on a read failure
		// or a product line without a directory. Otherwise the value set here is returned.
		setStatus(3);
		
		// Results are reset on every read, so reading again does not accumulate entries.
		inputFiles   = new Vector();
		masterCalibFiles    = new Vector();
		productBaseName  = new String("");
		productDirectory = new String("");
	
		
		
		BufferedReader reader = null;
		FileReader fileReader = null;
		try{
			fileReader = new FileReader(getAddress());
		}catch(FileNotFoundException fnfe){
			System.out.println("File not found: " + getAddress());
			setStatus(1);
			return getStatus();
		}
				
		if (fileReader == null){
			setStatus(2);
			return getStatus();
		}
		else{
			StringBuffer sbData = new StringBuffer();
			
			reader = new BufferedReader(fileReader);
			try{
				while((currentLine = reader.readLine()) != null){
					lineNumber++;
					// Lines starting with "/" count as files only after line 5. A product line
					// that itself starts with "/" is therefore not added as an input.
					if (currentLine.startsWith("/") && productFound){
	    			// Only the text before the first blank is the file name, e.g. "/data/a.fits
	    			// RAW" gives "/data/a.fits".
	    			int blankIndex = currentLine.indexOf(" ");
						String fileName = null;
	
		    			if(blankIndex != - 1)
							fileName = currentLine.substring(0,blankIndex);
						else
							fileName = currentLine;
					
						File currentFile = new File(fileName);
						// getCanonicalPath can throw IOException, which ends the loop with status
						// 2.
						String currentFileName = currentFile.getCanonicalPath();
						
						if (calibFilesFound){
							masterCalibFiles.addElement(currentFileName);
						}
						else{
							inputFiles.addElement(currentFileName);	
						}
					}
	    			else if(currentLine.startsWith("{")){
						// Every line starting with "{" is counted. From the second one on,
						// calibFilesFound stays true.
						if(++braceNumber == NUM_LEFT_BRACES_BEFORE_CAL_FILES)
							calibFilesFound = true;
					}
					else if (lineNumber == PRODUCT_LINE_NUMBER){
						productFound = true;
						File productFile = new File(currentLine);
						productBaseName = BaseName.extractProductBaseName(currentLine, '/');
						productDirectory = productFile.getParent();
						// A product without a directory marks the block invalid, but parsing
						// continues.
						if((productDirectory == null) || (productDirectory.equals(""))) {
							PropertyDB prop = PropertyDB.getInstance();
							if(prop.isDebug(PropertyDB.debugDataModelChange))
			    					System.err.println("Reduction Block " + getAddress() + " is invalid, no path in product specification");
							setStatus(2);
						}
					}
	    			
	    			// Every line, parsed or not, is kept in the data text with a trailing newline.
	    			sbData.append(currentLine + "\n");
				}
			}catch (IOException ioe){
				setStatus(2);
			}
			try{
				fileReader.close();
			}catch (IOException ioe){}
		
			// The data is stored even after a read error, holding the lines read so far.
			setData(sbData.toString());
			
		}
	
		return getStatus();

    }	
}
