package org.renvivel.oca.fits;

/**
 * Thrown when a header card image cannot be parsed into key, value and comment.
 */
public class TypedHeaderCardException extends Exception {

  private static final long serialVersionUID = 1L;

  public TypedHeaderCardException(String message) {
    super(message);
  }
}
