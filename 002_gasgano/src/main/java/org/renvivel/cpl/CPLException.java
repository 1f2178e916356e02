package org.renvivel.cpl;

/**
 * Thrown when a loaded library is not a usable CPL recipe library.
 */
public class CPLException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong.
     */
    public CPLException(String message) {
        super(message);
    }
}
