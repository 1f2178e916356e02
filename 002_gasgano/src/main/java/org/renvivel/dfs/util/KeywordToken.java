package org.renvivel.dfs.util;

/**
 * One card of a FITS header, as FitsTokenizer hands it to its listeners: the
 * full FITS name (a hierarchical name with its "HIERARCH ESO" prefix and
 * blanks), the value text without the comment (string values may keep their
 * quotes; "" for a card without a value) and the number of the header unit
 * (0 for the primary header, k for the k-th extension).
 */
public class KeywordToken {

    private String name;
    private String value;
    private int extension;

    public KeywordToken(String name, String value, int extension) {
        this.name = name;
        this.value = (value == null) ? "" : value;
        this.extension = extension;
    }

    /** The full FITS name of the card. */
    public String getName() {
        return name;
    }

    /** The value text of the card, without its comment. */
    public String getValue() {
        return value;
    }

    /** The header unit of the card: 0 for the primary header. */
    public int getExtension() {
        return extension;
    }
}
