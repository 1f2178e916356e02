package org.renvivel.gasgano.datamodel.filesystem;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.tools.Report;

/**
 * This is a Report Generating Class.
 * It writes a table of keyword values of the given files to a PrintWriter.
 */

public class FitsFileReport 
extends Report {
    
    /** The header of the report.  Specifies the date and other such information
     * about the report on top of the report.
     */
    private String header;

    /** 
     * The footer of the report.  Much like the header, gives information about
     * the report.  Will always be printed at the bottom of the report.
     */
    private String footer;
    
    
    /** 
     * This is the place where all of the information is sent to print in the
     * report.
     */
    private PrintWriter pw = null;
    
    /** A vector of all of the files represented in the report. */
    private Vector inputFiles = null;
    
    /** A vector of the keywords to be represented on the report. */
    private Vector keywordVector = null;
    
    /** A vector of the column names to be printed at the top of the report. */
    private Vector colNames = null;
    
    /** A Hashtable mapping the keyword names to empty keywords. */
    private Hashtable keywords = null;
    
    
    /** 
     * An array of integers denoting the widths of the columns.
     */
    private int[] columnWidths = null;
    
    
    /**
     * The constructor for the FitsFileReport class.  A FILENAME column is
     * inserted first if the keyword vector does not start with it.
     * @param iFiles The vector containing all of the files.
     * @param keyVec The names of the keywords to report.
     * @param colNs The column names to be printed out at the top of the report.
     */
    public FitsFileReport(Vector iFiles, Vector keyVec, Vector colNs) {

        // The constructor stores the caller's keyVec and colNs rather than copies, and inserts
        // into them. generateReport removes the entry again.
        Keyword kw;
        SimpleDateFormat df2;
        
        // Get the variables sent into the constructor
        inputFiles = iFiles;
        // keyVec must not be empty, because elementAt(0) below throws on an empty vector.
        keywordVector = keyVec;
        colNames = colNs;
        
        // Create a new hashtable for all of the keywords for quick access
        keywords = new Hashtable();
        
        // Check to see if the filename is the first element in the vector and the
        // colNames vector.  If not then insert the filename at spot zero.
        if (!keywordVector.elementAt(0).equals("FILENAME")) {
            // FILENAME is inserted into both vectors so that keyword index c and column index i
            // stay aligned.
            keywordVector.insertElementAt("FILENAME", 0);
            colNames.insertElementAt("FILENAME", 0);
        }
        
        // Populate the hashtable with every new keyword
        for (Enumeration e = keywordVector.elements(); e.hasMoreElements(); ) {
            kw = new Keyword((String)e.nextElement(),"");
            keywords.put(kw.getName(), kw);
        }
        
        // Create a header with all the report information needed.
        df2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        header = new String("\nReport Title: Fits File Report\n"
                            + "\nDate Generated: " + df2.format(new java.util.Date())
                            + "\n");
        
        footer = new String("End of Report");
        
        // Create an array the size of the number of keywords in the vector.
        columnWidths = new int[keywordVector.size()];
        for (int i = 0; i < keywordVector.size(); i++) {
            columnWidths[i] = 0;
        }
    }
    
    
    /**
     * Gets the array of column widths associated with the report, one entry
     * per keyword.
     * @return columnWidths The columns widths array for the report.
     */
    @Override
    public int[] getColumnWidths() {
        return columnWidths;
    }
    
    /**
     * Sets the header of the report to the string passed into setHeader.
     * @param head The string to be set as the header.
     */
    public void setHeader(String head) {
        header = head;
    }
    
    /**
     * Sets the footer of the report to the string passed into setFooter.
     * @param foot The string to be set as the footer.
     */
    public void setFooter(String foot) {
        footer = foot;
    }
    
    /**
     * Returns the title of the report.  This is the first thing printed on
     * every report.
     * @return The title string.
     */
    public String getReportHeader() {
        return header;
    }
    
    /**
     * Returns the footer of the report.
     * @return The footer string.
     */
    public String getReportFooter() {
        return footer;
    }

    
    /**
     * Sets the print writer for the report.
     * This is the place where the output is sent to print on the report file.
     * @param printer The printer writer for the report.
     */
    @Override
    public void setPrintWriter(PrintWriter printer) {
        pw = printer;
    }

    /**
     * Writes the report to the print writer.
     * @return false if no print writer is set, else true.
     */
    @Override
    public boolean generateReport() {

        // Check if the PrintWriter is set to null.
        if (pw == null) {
            return false;
        }

        boolean generateStatus = true;
        
        // Get all of the files from the files object.  It may be a FitsFile
        // object.
        Enumeration files = inputFiles.elements();
        Keyword kw = null;
        String kwString = null;
        String fileName = null;
        KeywordSet file = null;
        
        // Declare the array of keywords, retrieved from the vector inputFiles,
        // and iterate through the vector, placing all of the keywords in the
        // array.
        String[][] keywordValues = new String[inputFiles.size()][keywordVector.size()];
        
        for (int q = 0; files.hasMoreElements(); q++) {

            FitsFile fitsFile = null;

            // Get the next object from the enumeration and cast it as a KeywordSet
            Object obj = files.nextElement();
            // Every input must implement KeywordSet, or this cast throws.
            file = (KeywordSet)obj;

            boolean closeFileNeeded = true;

            // An input that is not a FitsFile has no file name, and its FILENAME column is blank.
            fileName = "";
            
            if (obj instanceof FitsFile) {
            
                // Set fitsFile
                fitsFile = (FitsFile)obj;
                
                // Get the filename
                fileName = fitsFile.getFileName();
                
                // A header already in memory belongs to the caller, so it is neither reread nor
                // freed here.
                if (fitsFile.headerInMemory()) {
                    closeFileNeeded = false;
                } else {
                    fitsFile.readFitsHeader();
                    // The meta keywords let CLASSIFICATION, FILE_PATH and PIPE_PRODUCT be used as
                    // report columns.
                    fitsFile.addMetaKeywords();
                }
                
            }
            
            // Check the keywordVector to check for the FILENAME keyword.
            // If it is the filename, then store the file name
            int c = 0;
            for (Enumeration el = keywordVector.elements(); el.hasMoreElements(); c++) {

                kwString = (String)el.nextElement();
                if (kwString.equals("FILENAME")) {
                    keywordValues[q][c] = fileName;
                    storeWidth(fileName, c);
                } else {
                    // For a FitsFile whose header was freed, this lookup rereads the file.
                    kw = file.getKeyword(kwString);

                    // A missing keyword prints as blank and does not widen the column.
                    if (kw == null) {
                        // If the keyword is not there, set the current
                        // spot to an empty string.
                        keywordValues[q][c] = new String("");
                    } else {
                        // If the keyword is there, then set the current spot
                        // to the keyword value kw.getValue().
                        storeWidth(kw.getValue(), c);
                        keywordValues[q][c] = kw.getValue();
                    }
                }
            }

            // If we are dealing with a Fits File and it is safe to close (ie. we
            // opened it) then close the filename.
            if (obj instanceof FitsFile && closeFileNeeded) {
            // If the fitsFile is in memory we can free the header
               fitsFile.freeHeaderMemory();
            }
        }
        
        // Print the report to the new Report Text File
        pw.println(header + "\n\n");
        
        // Print the column headers to the report
        Enumeration cols = colNames.elements();
        // colNames must not have more entries than keywordVector, or columnWidths[i] goes out of
        // range.
        for (int i = 0; cols.hasMoreElements(); i++) {
            kwString = (String)cols.nextElement();
            // The column names also widen their columns, so headings are never cut short.
            storeWidth(kwString, i);
            pw.print(kwString);
            
            // Pad the column with spaces up to its width.
            int size = (1 + columnWidths[i] - kwString.length());
            while (size > 0) {
                pw.print(' ');
                size--;
            }

        }
        pw.println("\n");
        
        // Print all of the keyword values.
        for (int j = 0; j < inputFiles.size(); j++) {
            for (int k = 0; k < keywordVector.size(); k++) {
                String print = keywordValues[j][k];
                pw.print(print);

                // Pad the column with spaces up to its width.
                int size = 1 + columnWidths[k] - print.length();
                while (size > 0) {
                    pw.print(' ');
                    size--;
                }
            }
            pw.println("");
        }
        pw.println(footer);
        
        // Remove the first element from the array and file
        if (keywordVector.elementAt(0).equals("FILENAME")) {
            // This restores the caller's vectors. A leading FILENAME is removed even when the
            // caller supplied it.
            keywordVector.removeElementAt(0);
            colNames.removeElementAt(0);
        }
        
        // This is always true once a print writer is set.
        return generateStatus;
    }
    
    /**
     * Does nothing.
     */
    public void cleanup() {
        
    }

    
    /**
     * This function stores the width of the column, expanding it to prevent
     * the text from running off the page in that particular column.
     * @param columnContent The String content of the column.
     * @param column The column that is being checked to see if it needs
     * 'storing'.
     */
    public void storeWidth(String columnContent, int column) {
        // column must be below the number of keywords. A null content throws.
        if (columnWidths != null && columnWidths[column] < columnContent.length()) {
            columnWidths[column] = columnContent.length();
        }
    }
}
