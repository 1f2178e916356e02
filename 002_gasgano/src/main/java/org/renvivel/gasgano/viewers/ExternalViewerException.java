package org.renvivel.gasgano.viewers;

/**
 * Thrown when an external viewer cannot be created or started.
 */
public class ExternalViewerException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong.
     */
    public ExternalViewerException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong.
     * @param cause the exception behind it.
     */
    public ExternalViewerException(String message, Throwable cause) {
        super(message, cause);
    }
}
