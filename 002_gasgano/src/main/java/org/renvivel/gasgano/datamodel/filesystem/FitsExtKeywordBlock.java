package org.renvivel.gasgano.datamodel.filesystem;

import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;

/**
 * The keywords of one extension of a FITS file, with the extension's name.
 */
public class FitsExtKeywordBlock extends KeywordBlock {

    /** The name of the extension. */
    private String name = null;

    public FitsExtKeywordBlock() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Make a name for an extension: its EXTNAME (with EXTVER when present),
     * else "Extension n" with n counted from 1.
     *
     * @param block the keywords of the extension
     * @param index the extension index, zero based
     * @return the name
     */
    public static String generateExtensionName(FitsExtKeywordBlock block, int index) {
        Keyword extName = block.getKeyword("EXTNAME");
        if (extName == null || extName.getValue() == null || extName.getValue().length() == 0) {
            return "Extension " + (index + 1);
        }
        Keyword extVer = block.getKeyword("EXTVER");
        if (extVer == null || extVer.getValue() == null || extVer.getValue().length() == 0) {
            return extName.getValue();
        }
        return extName.getValue() + " " + extVer.getValue();
    }
}
