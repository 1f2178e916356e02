package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.renvivel.dfs.util.FitsTokenizer;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * This class handles fits files.  It is used to access keywords in the fits
 * files, to classify the files and to store information about the
 * file such as the fits data address and pipe product status.
 */

public class FitsFile extends DFSFile
        implements KeywordSet {
    
    /** Keyword vector. the keywords found in the file */
    private Vector keywordArray = null;
    
    /** Hash table of keywords. */
    private Hashtable hTable = null;
    
    /** The extensions found in the file */
    private List extensions = null;

    /**
     * Path of the FITS file. The tokenizer reads from it and getPath() wraps it in a new File on
     * each call.
     */
    private String dataAddress = null;
    
    /** Classification Keyword */
    private String classification = null;
    
    /** The instrument this file belongs to (INSTRUME keyword). */
    private String instrument = null;
    
    /** The telescope this file belongs to (TELESCOP keyword). */
    private String telescope = null;
    
    /** Signature of the file (DATAMD5 keyword). */
    private String signature = null;
    
    /** mjd-obs keeps track of the observation date */
    private String mjdObs = null;
    
    /** True if this fits file is a pipe product */
    private boolean isPipeProduct = false;
    
    private boolean isCompressed = false;

    /** flag for marking if rule base info is in the header */
    private boolean hasRbInfo = false;
    
    /** vector of important keywords */
    private static Vector keywordFilter;
    
    /** Declaring a long variable to time the classification method */
    public static long classificationTime = 0;
    
    /** Declaring a long variable to time the ReadFitsHeader method */
    public static long readHeaderTime = 0;
    
    /** Declaring an int for count */
    public static int classificationNumber = 0;
    
    /** Declaring an int for readFitsHeader count */
    public static int readHeaderNumber = 0;
    
    /**
     * Shared by every instance and read by the keyword listener for each token. A change affects
     * only headers read after it. Keywords already in memory keep their values.
     */
    private static boolean radecConvert = true;
    
    /** The grouping value */
    private String groupingValue = null;
    
    /** Flag true for calibration frames. */
    private boolean calibFrame = false;
    
    /** Length of a fits record in characters */
    public static final int FITS_REC_LENGTH = 80;
    
    /** Number of bytes in header boundaries */
    public static final int BOUNDARY = FITS_REC_LENGTH*36;
    
    /** Length of a date in characters */
    public static final int DATE_LENGTH = 10;
    
    /** The constant used to determine the end of a fits block */
    public static final String endToken = "END";
    
    /**
     * Constructs this FitsFile using the given data address and rulebase table.
     * The values of the given keywords are filled in from the header.
     */
    public FitsFile(String dataAddress, RuleTable table, Keyword[] keys) {
        // Reads the header without extensions, classifies the file with the table and copies
        // header values into keys.
        init(dataAddress, table, keys);
    }
    
    /**
     * With no rule table, a file that is not a pipeline product always ends up classified as
     * "UNCLASSIFIED".
     */
    public FitsFile(String dataAddress) {
        init(dataAddress, null, null);
    }

    public FitsFile(String dataAddress, Keyword[] keys) {
        init(dataAddress, null, keys);
    }

    /**
     * Common init code for construction.
     */
    private void init(String dataAddress, RuleTable table, Keyword[] keysToFill) {
        // Must be set before the header is read, because the tokenizer opens this address.
        this.dataAddress = dataAddress;

        readFitsHeader();

        // readFitsHeaderAndExtensions sets status 3 before reading and changes it to 2 on an
        // IOException. The derived fields are therefore filled only after a complete read and stay
        // null otherwise.
        if (getStatus() == 3) {
            // Runs before addMetaKeywords because the CLASSIFICATION meta keyword copies the
            // classification field. The header is in memory here, so classify leaves it in place
            // for the steps below.
            classify(table);
            addMetaKeywords();
            // Must precede determineGrouping, which looks up the grouping keywords by
            // getInstrument().
            determineInstrument();
            determineTelescope();
            determineGrouping();
            // determineIsCalib and determineRbInfo depend on isPipeProduct, which the header read
            // sets.
            determineIsCalib();
            determineSignature();
            determineRbInfo();
            determineMjdObs();
            
            // Fill in the keywordset that we were asked to fill.
            if (keysToFill != null) {
                for (int i=0; i < keysToFill.length; i++) {
                    // A name that is absent from the header leaves that key's value unchanged. The
                    // meta keywords CLASSIFICATION, FILE_PATH and PIPE_PRODUCT can be requested
                    // too.
                    Keyword keyword = getKeyword(keysToFill[i].getName());
                    if (keyword != null) {
                        keysToFill[i].setValue(keyword.getValue());
                    }
                }
            }
        }
        
        // Garbage collect the header memory.
        freeHeaderMemory();
    }

    /**
     * Used to change the radec conversion setting for every instance of
     * fitsfile.
     * @param set The new setting
     */
    public static void setRadecConversion(boolean set) {
        radecConvert = set;
    }
    
    /**
     * Used to retrieve the radec conversion setting for every instance of
     * fitsfile.
     * @return true if global keyword conversion is enabled.
     */
    public static boolean getRadecConversion() {
        return radecConvert;
    }
    
    /**
     * Sets the keyword filter.
     * @param newvec A vector of Strings representing the keywords to keep.
     */
    public static void setKeywordFilter(Vector newvec) {
        keywordFilter = newvec;
    }

    /**
     * Returns the keyword filter.
     * @return Vector the vector of strings keywords to retrieve from fits file.
     */
    public static Vector getKeywordFilter() {
        return keywordFilter;
    }
    
    /**
     * Fills the given keywords with their values from the file header.
     */
    public void updateKeywords(Keyword[] writeKeywords) {

        // If we have not read the header yet, read it.
        if (!headerInMemory()) {
            // Rereading resets the status, but it never clears an earlier isPipeProduct.
            readFitsHeader();
        }
        // The meta keywords are added so they can be requested like header keywords.
        addMetaKeywords();
 
        // Look up the given keywords in the header and copy their values.
        if (writeKeywords != null) {
            for (int i=0; i < writeKeywords.length; i++) {
                Keyword keyword = getKeyword(writeKeywords[i].getName());
                if (keyword != null) {
                    writeKeywords[i].setValue(keyword.getValue());
                }
            }
        }
        
        // Garbage collect the header memory.
        freeHeaderMemory();
    }
    
    /**
     * Returns true if the header is 'In Memory'.
     * Meaning that keywords have been added to this instance
     * of FitsFile.
     * @return boolean True if keywords already accessed, else false.
     */
    public boolean headerInMemory() {
        // Both structures must exist. freeHeaderMemory clears them together.
        return (hTable != null) && (keywordArray != null);
    }
    
    /**
     * Returns true if the extensions are in memory.
     */
    public boolean extensionsInMemory() {
        return (extensions != null);
    }
    
    /**
     * method for retrieving the signature (the DATAMD5 value) from the
     * fits header.
     */
    private void determineSignature() {
        Keyword kw = getKeyword("DATAMD5");
        
        if (kw == null) {
            // An absent keyword gives an empty string rather than null.
            signature = new String("");
        } else {
            signature = new String(kw.getValue());
        }
    }
    
    /**
     * method for retrieving the instrument string from the fits header.
     */
    private void determineInstrument() {
        Keyword kw = getKeyword("INSTRUME");
        
        if (kw == null) {
            instrument = new String("");
        } else {
            instrument = new String(kw.getValue());
        }
    }
    
    /**
     * method for retrieving the telescope information from the fits header.
     */
    private void determineTelescope() {
        Keyword kw = getKeyword("TELESCOP");
        
        if (kw == null) {
            telescope = new String("");
        } else {
            telescope = new String(kw.getValue());
        }
    }
    
    /**
     * Determines the intermidiate grouping constraint on this fits file, based
     * on the grouping keywords configured for its instrument.
     */
    private void determineGrouping()
    {
    	// Grouping defaults to null
    	groupingValue = null;
    	
    	// Compose the grouping value from the intermidiate grouping keywords
    	StringBuffer tmpGroupingValue = new StringBuffer();
    	Keyword keyword;
    	String groupingConstraint = null;
    	
    	// An instrument with no configured grouping keywords leaves groupingValue null. When none
    	// of the configured keywords is present, the result is an empty string, not null.
    	Keyword[] keywordsToGroupOn = GasProp.getProperties().
			getInstrumentGrouping(getInstrument());
        
        if (keywordsToGroupOn == null) { return; }
        
        for (int i=0; i < keywordsToGroupOn.length; i++) {
        	keyword = getKeyword(keywordsToGroupOn[i].getName());
        	if (keyword != null) {
        		// The separator goes only between entries. For example, keywords A and B with
        		// values 1 and 2 give "A = 1, B = 2".
        		if (tmpGroupingValue.length() > 0) { tmpGroupingValue.append(", "); }
        		tmpGroupingValue.append(keywordsToGroupOn[i].getName() + " = " 
                                        + keyword.getValue());
        	}
        }
    	
    	groupingValue = tmpGroupingValue.toString();
    }
    
    /**
     * method for determining if the header of a pipeline product contains
     * rule base info. Uses the PRO.REC1.RAW1.NAME keyword.
     */
    private void determineRbInfo() {
        // hasRbInfo is only ever set to true, never reset.
        if (isPipeProduct) {
            Keyword kw = getKeyword("PRO.REC1.RAW1.NAME");
            // determined the RB_INFO is in the header by checking for this keyword.
            if (kw != null) {
                hasRbInfo = true;
            }
        }
    }

    /**
     * method for retrieving the mjd-obs string into a string for the file.
     */
    private void determineMjdObs() {
        
        Keyword kw = getKeyword("MJD-OBS");
        if (kw != null) {
        	mjdObs = kw.getValue();
            // The keyword may exist with a null value. Either way mjdObs is never null after this
            // method.
            if (mjdObs == null) { mjdObs = ""; }
        }
        else {
        	mjdObs = "";
        }
    }
    
    /**
     * method for determining if this is a calibration frame. Uses the DPR.CATG keyword
     * to see if it is a calibration frame.
     */
    private void determineIsCalib() {
        calibFrame = false;
        if (isPipeProduct) {
            Keyword kw = getKeyword("DPR.CATG");
            // The value must equal "CALIB" exactly, matching case. A null value counts as not a
            // calibration frame.
            if (kw != null && kw.getValue() != null && kw.getValue().equals("CALIB")) {
                calibFrame = true;
            }
        }
    }

    /**
     * Frees the memory allocated to the header.
     * Sets hTable, keywordArray and extensions to null.
     */
    public void freeHeaderMemory() {
        // This also drops the extension blocks, so getExtensionCount returns -1 afterwards.
        hTable = null;
        keywordArray = null;
        extensions = null;
    }
    
    /**
     * This method is used to classify a fits file based on its keywords.
     * Pipeline products use PRO.CATG, other files the rules of the table.
     */
    public void classify(RuleTable table) {
        long startTime = 0;
        
        // Should the header memory be freed at the end?
        boolean freeMemory = true;
        
        // A header that was already in memory belongs to the caller, so it is not freed at the
        // end.
        if (headerInMemory()) {
            freeMemory = false;
        } else {
            // Make sure that the header is in memory
            readFitsHeader();
        }
        
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
            startTime = System.currentTimeMillis();
        }

        // Default to unknown.
        classification = null;
        
        // For a pipeline product, PRO.CATG decides the class and the table is not consulted.
        if (isPipeProduct) {
            Keyword kw = getKeyword("PRO.CATG");
            if (kw != null) {
                classification = kw.getValue();
            }
        } else if (table != null) {
            ClassificationRule rule;
            Enumeration rules = null;
            
            // The instrument selects which set of rules to apply in classification.
            Keyword instrument = getKeyword("INSTRUME");
            if (instrument != null) {
                // With INSTRUME present, only that instrument's rules are tried. Without it, every
                // rule in the table is tried.
                rules = table.elements(instrument.getValue());
            } else {
                rules = table.elements();
            }
            while (rules.hasMoreElements()) {

                // Get the next rule
                rule = (ClassificationRule)rules.nextElement();

                // Check if this rule matches the fits file.
                if ((rule != null) && (rule.match(this))) {
                    // The first matching rule wins, so the order of the rules decides between
                    // overlapping rules.
                    classification = rule.getClassification();
                    break;
                }
            }
        }
        
        // Both a null PRO.CATG value and no matching rule end here. After classify,
        // getClassification is never null.
        if (classification == null) {
            classification = "UNCLASSIFIED";
        }
        
        // Free the memory used by reading the header, if we have only read
        // the header in order to get the classification, we better not have the
        // header in memory now, the poor man's garbage collection.
        if (freeMemory) {
        	freeHeaderMemory();
        }
        
        if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
            classificationTime += System.currentTimeMillis() - startTime;
            classificationNumber++;
        }

    }
    
    public boolean isPipelineProduct() {
        return isPipeProduct;
    }
    
    /**
     * returns the classification of the file.  If there is no classification,
     * "UNCLASSIFIED" is returned.
     * @return String the classification of the fits file.
     */
    public String getClassification() {
        // Null until classify has run.
        return classification;
    }

    /**
     * returns the instrument associated with the file.
     */
    public String getInstrument() {
        return instrument;
    }

    /**
     * returns the telescope of the file.
     */
    public String getTelescope() {
        return telescope;
    }

    /**
     * method to return the keyword hashtable.
     */
    private Hashtable getTable() {
        return hTable;
    }

    /**
     * method to return the keyword vector.
     */
    private Vector getVector() {
        return keywordArray;
    }

    /**
     * Reads the header of the fits file, frees it again and returns the
     * read status.
     */
    @Override
    public int readData() {
        // Only the status survives, together with isPipeProduct, which the read may set.
        int status = readFitsHeader();
        
        // Garbage collect the header memory.
        freeHeaderMemory();
        
        return status;
    }
    
    /**
     * Read the fits header
     */
    public int readFitsHeader() {
        return readFitsHeaderAndExtensions(false);
    }
    
    /**
     * Read the fits header and, optionally, the extensions.
     */
    public int readFitsHeaderAndExtensions(boolean doExtensions) {
        long t0, t1;
        
        t0 = 0;
        t1 = 0;

        if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
            t0 = System.currentTimeMillis();
        }
        
        dataRefreshed();
        
        // start by assuming the best, that we are not going to fail.
        setStatus(3);

        // Ensure we are starting with clean arrays.
        freeHeaderMemory();

        // Create new hashtable of keywords
        hTable = new Hashtable();
        
        // Arraylist for the keywords.
        keywordArray = new Vector();

        // Create tokenizer
        FitsTokenizer ft = new FitsTokenizer(dataAddress, doExtensions);
        // The listener puts primary header keywords into hTable and keywordArray and extension
        // keywords into extension blocks.
        ft.addKeywordListener(new FitsFileKeywordListener(this));
        
        try {
            
            // Read primary hdu & and keywords
            ft.read();
            
            // getExtensionCount is -1 when no extension was seen, so the loop is skipped. The
            // names are assigned after the whole read, so each block already holds its keywords.
            for (int i = 0; i < getExtensionCount(); i++) {
                setExtensionName(i);
            }
        } catch (IOException ex) {
            // Keywords read before the failure stay in memory, and the PRO.CATG check below still
            // runs on them.
            setStatus(2);
            System.out.println("Error reading file: " + getFileName()
                    + ", read not completed. " + ex.toString());
        }
        
        // Is this a pipeline product?
        // If PRO.CATG exists this file is a pipe product.
        Keyword kw = getKeyword("PRO.CATG");
        if (kw != null) {
            // This is only ever set to true. A reread never clears it.
            isPipeProduct = true;
        }

        if (PropertyDB.getInstance().isDebug(PropertyDB.debugTiming)) {
            t1 = System.currentTimeMillis();
            readHeaderTime += t1 - t0;
            readHeaderNumber++;
        }
        
        return getStatus();
    }
    
    /**
     * Sets the Extension name of the extension (pass an index).
     * @param indx The Extension number (zero based).
     */
    private void setExtensionName(int indx) {
        // indx must be between 0 and getExtensionCount()-1. Outside that range getExtension
        // returns null and setName throws.
        FitsExtKeywordBlock blk = getExtension(indx);
        blk.setName(FitsExtKeywordBlock.generateExtensionName(blk, indx));
    }
    
    /**
     * Adds meta Keywords to fits files
     * returns true if successful
     */
    public boolean addMetaKeywords() {
        
        // This requires the header in memory and returns false, adding nothing, otherwise. Called
        // before classify, CLASSIFICATION gets a null value.
        boolean success = true;
        
        if (headerInMemory()) {
            // Add classification
            addKeyword(new Keyword("CLASSIFICATION", classification));
            
            // Add fits file path
            addKeyword(new Keyword("FILE_PATH", getPathString()));
            
            Keyword kw = new Keyword("PIPE_PRODUCT", null);
            if (isPipelineProduct()) {
                kw.setValue("T");
            } else {
                kw.setValue("F");
            }
            addKeyword(kw);
        } else {
            success = false;
        }
        return success;
    }
    
    /**
     * Returns the fits file path.
     * @return File The fits file path.
     */
    @Override
    public File getPath() {
        return new File(dataAddress);
    }

    /**
     * Returns the fits file address.
     * @return String The fits file address.
     */
    public String getAddress() {
        return dataAddress;
    }

    /**
     * This method is used to get a keyword from the keyword hashtable
     * @param name Name of the keyword to retrieve
     * @return Keyword with name given
     */
    @Override
    public Keyword getKeyword(String name) {
        // With the header freed, any lookup rereads the whole file, resets the status and leaves
        // the header in memory until it is freed again.
        if (hTable == null) {
            readFitsHeader();
        }
        return (Keyword)hTable.get(name);
    }
    
    /**
     * adds a keyword to the in-memory header keywords.
     * @param kw Keyword to add
     */
    @Override
    public void addKeyword(Keyword kw) {
        
    	if (kw != null) {
	        try {
	            // Hashtable.put throws on a null name. The error is printed and the keyword is
	            // still appended to keywordArray. A duplicate name replaces the table entry, but
	            // both copies stay in the vector.
	            hTable.put(kw.getName(), kw);
	        }
	        catch (NullPointerException ex) {
	            System.out.println("error:" + ex.toString());
	        }
	        
	        keywordArray.addElement(kw);
    	}
    }
    
    /**
     * Removing keywords is not implemented; this method does nothing.
     * @param name to be removed
     */
    @Override
    public void removeKeyword(String name) {}
    
    /**
     * Replacing keywords is not implemented; this method does nothing.
     * @param kw Keyword to replace
     */
    @Override
    public void replaceKeyword(Keyword kw) {
        // the replace functionality is not implemented
    }
    
    /**
     * For testing purposes, this method will print the keyword to the screen.
     * @param name of keyword to print
     */
    public void printKeyword(String name) {
        
        Keyword kw = getKeyword(name);
        
        if (kw != null) {
            System.out.println(kw.getName() + ":\t\t\t" + kw.getValue());
        } else {
            System.out.println(name + ":\t\t\t" + "undefined");
        }
    }
    
    /**
     * Returns the Intermidiate Grouping value of this Fits File, or null.
     */
    public String getIntermediateGrouping() {
    	return groupingValue;
    }

    /**
     * Returns true if this Fits File is a calibration frame.
     */
    public boolean isCalibFrame() {
    	return calibFrame;
    }
    
    /**
     * Create a new empty Extension KeywordBlock.
     */
    public void addExtension() {
       // The block list is created lazily by the first extension, so no extensions means
       // extensions stays null.
       if (extensions == null) {
           extensions = new Vector();
       }

       FitsExtKeywordBlock blk = new FitsExtKeywordBlock();

       extensions.add(blk);
    }
    
    /**
     * Return a keyword block containing the primary fits extension keywords.
     * @return the primary fits extension keywords.
     */
    public KeywordBlock getHeaderKeywordBlock() {
        // Both arguments are null when the header is not in memory.
        return new KeywordBlock(keywordArray, hTable);
    }

    /**
     * Return number of extensions (-1 if not read)
     * @return number of extensions.
     */
    public int getExtensionCount() {
        // -1 also covers a file that was read with extensions but has none.
        return  (extensions == null) ? -1 : extensions.size();
    }
    
    /**
     * Get a Keyword block containing the i'th fits file extension Fits Keywords.
     * @param index The extension to retrieve (starts at 0).
     * @return the extension, or null if there is none at that index.
     */
    public FitsExtKeywordBlock getExtension(int index) {
        
        FitsExtKeywordBlock blk = null;
       
        if ((extensions != null) && (index>=0) && (index < extensions.size())) {
            blk = (FitsExtKeywordBlock)extensions.get(index);
        }
        
        return blk;
    }
    
    /**
    * Add a keyword to the index'th fits file extension (starts at 0).
    * @param kw The fits keyword
    * @param index The extension index of the keyword (starts at 0);
     */
    public void addKeywordToExtension(int index, Keyword kw) {

        // A null keyword, or an index without a block, is ignored silently.
        if ((kw != null) && (extensions != null) && (index>=0) && (index < extensions.size())) {
            KeywordBlock blk = (KeywordBlock)extensions.get(index);
            blk.addKeyword(kw);
        }
    }
    
    /**
     * Method allowing external accession of the file signature.
     */
    public String getSignature() {
        return signature;
    }
    
    /**
     * Method allowing external accession of the mjd-obs date.
     */
    public String getMjdObs() {
        return mjdObs;
    }
    
    /**
     * Flag to indicate that this file contains Rule Base information.
     */
    public boolean containsRbInfo() {
        return hasRbInfo;
    }

    /**
     * Check if we are using memory mapped IO.
     * @return true if using memory mapped IO.
     */
    public static boolean isUseMemoryMapping() {
    	return FitsTokenizer.isUseMemoryMapping();
    }

    /**
     * Command-line reader for listed files. Options take effect only for files named after them,
     * because the arguments are handled in order.
     */
    public static void main(String[] args)
    {

        boolean printSummary = false;
        boolean doExtensions = true;

        // With no arguments it prints the usage and the loop below does nothing.
        if (args.length == 0)
            System.out.println("Please list fits files on command line.\n" + 
                               " -summary for summary.\n" + 
                               " -headeronly to avoid reading extensions.\n"+
                               " -memmap for memory mapped files.\n");

        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-summary")) {
                printSummary = true;
            } else if (args[i].equalsIgnoreCase("-memmap")) {
                FitsTokenizer.setMemoryMappingEnabled(true);
            } else if (args[i].equalsIgnoreCase("-headeronly")) {
                doExtensions = false;
            } else {
	            Date   startDate = new Date();
	            
	            // The constructor reads only the primary header, without a rule table, and frees
	            // it afterwards.
	            FitsFile fitsFile = new FitsFile(args[i]);
	        
	            if (fitsFile.getStatus() == 3) {
	                System.out.println(fitsFile.getFileName() + ": " + fitsFile.getStringStatus());
	                System.out.println("Read header in " + ((new Date()).getTime() - startDate.getTime()) + " ms.");
	                
	                Date startDate2 = new Date();
	                
	                // The second read leaves the header and any extensions in memory for printing
	                // below.
	                fitsFile.readFitsHeaderAndExtensions(doExtensions);
	                
	                System.out.println("Read header" + (doExtensions ? "+extensions" : "") +
	                                    " in " + ((new Date()).getTime() - startDate2.getTime()) + " ms.");
	                
	                if (printSummary) {
	                    // A file read with extensions but without any has count -1: it has 0.
	                    System.out.println("Found " + (doExtensions ? Math.max(0, fitsFile.getExtensionCount())
	                                       : fitsFile.getExtensionCount()) + " extensions.");
	                } else {
		                Vector keywords = fitsFile.getVector();
		                if (keywords == null) {
		                    System.out.println("Header not read in.");
		                } else {
			                Enumeration enum_ = keywords.elements();
			                
			                while (enum_.hasMoreElements()) {
			                    Keyword keyword = (Keyword)enum_.nextElement();
			                    System.out.println("" + keyword.getName() + "\t\t\t" + keyword.getValue());
			                }
		                }

		                // A count of -1 means no extension block was created, so "Extensions not
		                // read in." is printed.
		                if (doExtensions && fitsFile.getExtensionCount() >=0) {
		                    for (int j = 0; j < fitsFile.getExtensionCount(); j++) {
		                        System.out.println("Extension " + (j+1));
		                        List extKeywords = fitsFile.getExtension(j).getList();
		                        for (Iterator it = extKeywords.iterator(); it.hasNext(); ) {
		                            Keyword keyword = (Keyword)it.next();
                                    System.out.println("" + keyword.getName() + "\t\t\t" + keyword.getValue());
		                        }
		                    }
		                } else {
		                    System.out.println("Extensions not read in.");
		                }
	                }
	            } else {
	                System.out.println(fitsFile.getFileName() + ": " + fitsFile.getStringStatus());
	            }
            }
        }

    }
    
}
