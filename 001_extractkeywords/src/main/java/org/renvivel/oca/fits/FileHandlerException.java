package org.renvivel.oca.fits;

/**
 * Thrown when a header file cannot be read, or holds no HDU or keyword asked for.
 */
public class FileHandlerException extends Exception {

  private static final long serialVersionUID = 1L;

  public FileHandlerException(String message) {
    super(message);
  }
}
