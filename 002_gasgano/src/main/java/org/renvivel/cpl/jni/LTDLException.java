package org.renvivel.cpl.jni;

/**
 * Thrown when the dynamic loader cannot start, open or close a library.
 */
public class LTDLException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong.
     */
    public LTDLException(String message) {
        super(message);
    }
}
