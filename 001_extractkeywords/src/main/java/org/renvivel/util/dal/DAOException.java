package org.renvivel.util.dal;

/**
 * Thrown by data access objects when data cannot be read or stored.
 */
public class DAOException extends Exception {

  private static final long serialVersionUID = 1L;

  public DAOException(String message) {
    super(message);
  }
}
