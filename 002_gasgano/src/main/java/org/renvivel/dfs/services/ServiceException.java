package org.renvivel.dfs.services;

/**
 * Thrown by a service handler when it cannot carry out a request.
 */
public class ServiceException extends Exception {

    static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong.
     */
    public ServiceException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong.
     * @param cause the exception behind it.
     */
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
