package org.renvivel.dfs.util;

/**
 * Receives the header cards that a FitsTokenizer reads.
 */
public interface KeywordListener {

    /**
     * A card has been read.
     *
     * @param token the card
     * @return true to stop reading, false to go on
     */
    public boolean tokenRead(KeywordToken token);
}
