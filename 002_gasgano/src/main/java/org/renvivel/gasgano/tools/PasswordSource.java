package org.renvivel.gasgano.tools;

/**
 * Supplies the password of a database user. The last argument of both methods
 * names a setting that says whether the database is wanted at all: when it is
 * "false" no password is asked and "" is returned. An empty password means
 * "do not connect"; null is never returned.
 */
public interface PasswordSource {

    /**
     * Get the password of a user, asking only if it is not known yet.
     *
     * @param user the database user.
     * @param prompt the text shown when asking.
     * @param requiredKey the setting that says whether the database is wanted.
     * @return the password, or "" if none was given.
     */
    public String getPassword(String user, String prompt, String requiredKey);

    /**
     * Ask for the password of a user.
     *
     * @param user the database user.
     * @param prompt the text shown when asking.
     * @param requiredKey the setting that says whether the database is wanted.
     * @return the password, or "" if none was given.
     */
    public String popupPasswordPrompt(String user, String prompt, String requiredKey);
}
