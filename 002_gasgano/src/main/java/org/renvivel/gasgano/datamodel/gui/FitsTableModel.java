package org.renvivel.gasgano.datamodel.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.datamodel.filesystem.FitsExtKeywordBlock;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;

/**
 * Table Model that provides an adapter between the table
 * to be viewed, and a FitsFile object.
 * 
 * The <code>FitsTableModel</code> takes one FITS file 
 * and presents all Primary and Extension header keywords
 * in the same table.
 */
public class FitsTableModel extends AbstractTableModel {

    /**
     * Full path of this FITS file.
     */
    private String pathString;
    
    /**
     * Observation Block component which represents
     * the keywords in this model.
     */
    private DBOBComponent dComp;
    
    /**
     * List of keyword names that have been selected 
     * for viewing.  Used when the display is configured
     * for a filter to be used.
     */
    private Vector keywordList;

    /**
     * Used to quickly switch between viewing
     * header keywords or filtered keywords.
     */
    private boolean filtered = false;

    /**
     * Block of header keywords.
     */
    private KeywordBlock header = null;
    
    /**
     * Block of extension keywords.
     * Each element in extensions points to one
     * extension header.
     */
    private FitsExtKeywordBlock[] extensions = null;

    /**
     * String array containing column labels
     * that are displayed by the model.
     */
    static private final String[] columns = {"Keyword", "Value", "Extension"};

    /**
     * Rows are laid out as the primary header rows first, then each extension's rows in order.
     * When filtered, the primary header shows one row per filter keyword.
     */
    public FitsTableModel(FitsFile file)
    {        
        super();
        
        // Setting up keywords
        header = file.getHeaderKeywordBlock();
        pathString = file.getPathString();
        // The filter may be null; setFiltered() then keeps filtering off.
        keywordList = FitsFile.getKeywordFilter();
    	
        // Extensions are collected only when already in memory. Otherwise extensions stays null
        // and getExtensionCount() returns -1.
        if (file.extensionsInMemory()) {
            // Collect the extension header blocks
            extensions = new FitsExtKeywordBlock[file.getExtensionCount()];
    	    
            for (int i = 0; i < extensions.length; i++) {        
                extensions[i] = file.getExtension(i);
            }
        }
    }

    /**
     * This constructor takes a <code>DBOBComponent</code> object
     * in order to display the file contained by the <code>DBOBComponent</code>.
     * <emp>Note</emp>: only the header keywords of <code>dComp</code>
     * are shown; no extensions are displayed.
     * @param dComp the <code>DBOBComponent</code> containing (a reference
     *              to) the file that the client wishes to be displayed.
     */
    public FitsTableModel(DBOBComponent dComp) {
        
    	super();
    	
        this.dComp = dComp;
        
        // Setting up keywords for displays            
        header = dComp.getHeaderKeywordBlock();
        // extensions is never set here, so this model shows the primary header only.
        keywordList = DBOBComponent.getKeywordFilter();
        pathString = this.dComp.getId();
    }

    public String getFileName() {
        return pathString;
    }
    
    /** 
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        String ret = null;

        if (columnIndex >= 0 && columnIndex < columns.length) {
            ret = columns[columnIndex];
        }

        return ret;
    }    
    
    /** 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columns.length;
    }

    /** 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // Example: a header of 30 keywords and extensions of 12 and 8 give 50 rows. With a
        // 5-keyword filter they give 5 + 6 + 6 = 17 rows.
        int rowCount = 0;

        // Rows of the primary header, followed by the rows of
        // every extension.
        rowCount = getExtensionStartRow();
        
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                
                rowCount += getExtensionSize(i);
            }
        }
        
        return rowCount;
    }
    
    /**
     * Returns an integer which represents the number
     * of keywords (rows) of an extension.
     *
     * @param   extNo index (FITS seek-index) of the header extension
     *          to get the size of.
     * @return  0 if <code>extNo</code> is out of range.<br>
     *          the number of keywords in the extension with
     *            index <code>extNo</code>.<br>
     *            or <br>
     *          1 + size of filter if <code>filtered</code> is true.     
     */
    private int getExtensionSize(int extNo) {
        int size = 0;

        // When filtered, each extension adds one row in front of the filter keywords. That row
        // shows the block's own first keyword.
        if (extensions != null && extensions.length > extNo && extNo >= 0) {    
            if (isFiltered()) {
                // We see header row + the keywords
                size = keywordList.size() + 1;
            } else {
                // We see the extension row + the keywords
                size = extensions[extNo].size();
            }
        }
        return size;
    }
    
    /**
     * Sets the filter on or off.
     * 
     * @param   filter <code>true</code> if keywords should be filtered according
     *          to the current filter.
     *          <br><i><b>Note:</b> filtering stays off if the current
     *          filter is null.</i>
     */
    public void setFiltered(boolean filter) {
        if (filter) {	
            keywordList = FitsFile.getKeywordFilter();
        }
        // Filtering is only on when a list exists. The change event makes the JTable re-read the
        // row count.
        filtered = (keywordList != null && filter);
    	
        fireTableDataChanged();
    }

    /**
     * Returns a boolean value indicating if the
     * current keyword filter is applied to this
     * model or not.
     * 
     * @return <code>true</code> if the filter is meant
     *              to be applied.
     *         <code>false</code> if header keywords 
     *              (not filtered) are to be displayed
     *              for the header.
     */
    public boolean isFiltered() {
        return filtered;
    }


    /** 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        int extStartRow = getExtensionStartRow();

        // The row offset is reduced by each extension's size in turn until it falls inside one
        // extension.
        if (rowIndex >= extStartRow && extensions != null) {
            rowIndex -= extStartRow;
                
            for (int i = 0; i < extensions.length; i++) {                
                
                if (rowIndex < getExtensionSize(i)) {						
                    if (columnIndex == 2) { // extension
                        // 1-based, so 0 stays free for the primary header and the value equals the
                        // selector index.
                        return new Integer(i + 1);
                    } 
                    else if (rowIndex != 0 && isFiltered()) {    
						
                        // Filtered view
                        
                        String currentKey = 
                    	    (String) keywordList.elementAt(rowIndex - 1);
                            
                        if (columnIndex == 0) {
                            return currentKey;
                        }
                        
                        
                        // Look the keyword up by name in the
                        // FitsExtKeywordBlock object.
                        Keyword k;
                        k = extensions[i].getKeyword(currentKey);
                        
                        if (k == null) {
                            // A filter keyword that is absent from this block is shown with a
                            // placeholder value.
                            return "<not found>";
                        }

                        return k.getValue();
                        
                    } 
                    else {
                    	
                    	Keyword k;
                    	k = extensions[i].getKeywordAt(rowIndex);
                        
		                if (columnIndex == 0) {
		                    value =  k.getName();
		                } 
		                else if (columnIndex == 1) {
		                    value = k.getValue();
		                }
		                // Any column other than 0 or 1 yields null.
		                return value;
                    }
                } 
                else {
                    rowIndex -= getExtensionSize(i);
                }
            }
        } // end extensions
        else {
            // Row belongs to the primary header
            if (!isFiltered()) {
            	
            	if (columnIndex == 2) {
            		value = new Integer(0);
            	} 
            	else {
            		Keyword k = null;
            		
            		k = header.getKeywordAt(rowIndex);
            		
				    if (columnIndex == 0) {
                        value =  k.getName();
                        
                    } 
                    else {
                        value = k.getValue();
                    }  
            	}

            } 
            else {
            	
            	if (columnIndex == 2) {
            		value = new Integer(0);
            	}
            	else {
            		// The filtered primary header has no leading row, so keywordList is indexed
            		// directly.
            		String currentKey = (String) keywordList.elementAt(rowIndex);

				    if (columnIndex == 0) {
                        value = currentKey;
                    } 
                    else {
                    	Keyword k = header.getKeyword(currentKey);
                        
                        if (k == null) {
                            value = "<not found>";
                        } 
                        else {
                            value = k.getValue();
                        }
                    }
            	}
            }
        }
        return value;
    }
    
    /**
     * This method returns the number of extensions.
     * <br>
     * <emp><b>Note:</b>
     * If the number of extensions cannot be determined
     * this method will return -1</emp>
     */
    public int getExtensionCount() {

        // -1 means the extensions were not loaded, which is distinct from a file with zero
        // extensions.
        return extensions == null ? -1 : extensions.length;
    }

     /**
     * Gets the name of an extension.
     * If the index is out of range, null is returned.
     */   
    public String getExtensionName(int index) {
        return (extensions == null || index < 0 || index >= getExtensionCount()) ? 
    		    null : 
                extensions[index].getName();
    }
    
    /**
     * Returns the absolute row number where the first
     * extension starts, i.e. the number of rows shown
     * for the primary header.
     *
     * @return  row index of rows in model...absolute.
     */
    private int getExtensionStartRow()
    {
        int ret = 0;

        if (isFiltered()) {    
            ret = keywordList.size();
        } 
        else {
            ret = header.size();
        }
    	
        return ret;
    }
    
    /**
     * Return the extension start row for the extension indicated
     * by the argument specified as value.
     *
     * If the argument is -1 then the start row of the header (primary)
     * is returned, that is, row 0.  For values less than -1 or not
     * smaller than the number of extensions -1 is returned.
     *
     * @param value Arg is ranged in the interval [-1;n-1], where 
     *              0 means the first extension in this table.  
     *              -1 means the header row is be retrieved and n is the number of 
     *              extensions.
     */
    public int getExtensionStartRow(int value) {
        int ret = -1;
		
        if (value == -1) {
            ret = 0;
        }
        else {
            if (extensions != null && value >= 0 && value < extensions.length) {
                
                // Add the sizes of all preceding extensions to the
                // end of the primary header.
                
                ret = getExtensionStartRow();
                
                // Adds up the sizes of all earlier extensions. With a header of 30 and extensions
                // of 12 and 8, extension 1 starts at row 42.
                for (int i = value - 1; i >=  0; i--) {                
			        ret += getExtensionSize(i);
			    }
            }
        }

        return ret;
    }

    /** 
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The view is read-only.
        return false;
    }

}
