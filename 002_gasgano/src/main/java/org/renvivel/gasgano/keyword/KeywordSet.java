package org.renvivel.gasgano.keyword;

/**
 * A set of keywords that expressions, rules and reports can look up by their
 * dot name (e.g. "TPL.ID").
 */
public interface KeywordSet {

    /**
     * Get a keyword by its dot name.
     *
     * @param name the dot name of the keyword
     * @return the keyword, <code>null</code> if the set does not hold it
     */
    public Keyword getKeyword(String name);

    /** Add a keyword to the set. */
    public void addKeyword(Keyword keyword);

    /** Remove the keyword with the given name from the set. */
    public void removeKeyword(String name);

    /** Replace the keyword of the same name by the given one. */
    public void replaceKeyword(Keyword keyword);
}
