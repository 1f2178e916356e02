package org.renvivel.gasgano.gui;

import java.util.List;

import org.renvivel.gasgano.keyword.Keyword;

// an adaptor to insure that valid column names are entered
// when creating lists
public class KeywordListAdaptor extends ListAdaptor {

    public KeywordListAdaptor(List newList, String newHeading, boolean complete) {
	super(newList, newHeading, "");
    }


    /**
     * Only names that Keyword.validName accepts are allowed; a value that is not a String throws
     * ClassCastException.
     */
    public boolean validCellValue(Object value, int row, int column) {
	return (Keyword.validName((String)value));
    }
	

}
