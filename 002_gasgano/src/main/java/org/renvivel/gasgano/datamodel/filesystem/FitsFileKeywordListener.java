/*
 * Takes each keyword token read by the FITS tokenizer, converts RA and DEC values when the global
 * conversion flag is set, and stores the keyword in the owning FitsFile, either in its primary
 * header or in its current extension block.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import org.renvivel.dfs.util.KeywordListener;
import org.renvivel.dfs.util.KeywordToken;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.tools.RADECConverter;

class FitsFileKeywordListener implements KeywordListener {

    /**
     * Index of the extension block now being filled; -1 means keywords still go to the primary
     * header.
     */
    private int currentExtension = -1;
    
    /**
     * The fits file receiving the keywords.
     */
    private FitsFile ff = null;

    protected FitsFileKeywordListener(FitsFile ff) {
        this.ff = ff;
    }           
    
    
    public boolean tokenRead(KeywordToken token) {

        Keyword keyword = new Keyword(token);
        
        // If the keywords have been set for conversion, convert them.
        if (FitsFile.getRadecConversion()) {
            if (keyword.getName().equals("RA")) {
                keyword.setValue(RADECConverter.RAconvert(keyword.getValue()));
            }
            if (keyword.getName().equals("DEC")) {
                keyword.setValue(RADECConverter.DECconvert(keyword.getValue()));

            }
        }
                
	    // With currentExtension 0, tokens numbered 1 stay in block 0, while a token numbered 2
	    // adds block 1 and moves the index to it.
	    if (token.getExtension() != currentExtension+1) {
            currentExtension++;
	        ff.addExtension();
        }
	    if (currentExtension == -1) {
            ff.addKeyword(keyword);
        } else {
            ff.addKeywordToExtension(currentExtension, keyword);
        }
            
        return false;
    }
    
}
