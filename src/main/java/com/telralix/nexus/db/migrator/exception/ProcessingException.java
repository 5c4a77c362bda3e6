package com.telralix.nexus.db.migrator.exception;

/**
 * Thrown when a record can't be migrated; it fails the step instead of being skipped.
 */
public class ProcessingException extends RuntimeException {

  public ProcessingException(String message) {
    super(message);
  }
}
