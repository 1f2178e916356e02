package org.renvivel.util.configuration;

/**
 * Thrown when a metaconfiguration resource is missing or malformed. This is a fault of the
 * program, not of the user's configuration, so it is an Error.
 */
public class MetaConfigurationError extends Error {

  private static final long serialVersionUID = 1L;

  public MetaConfigurationError(String message) {
    super(message);
  }
}
