/*
 * Rejects the job parameters when the given folder lacks the exported config, security and
 * component files, naming that folder in the message.
 */
package com.telralix.nexus.db.migrator.exception;

import org.springframework.batch.core.JobParametersInvalidException;

public class InvalidMigrationFilesLocationException extends JobParametersInvalidException {

  public InvalidMigrationFilesLocationException(String path) {
    super(String.format("The folder '%s' doesn't hold the exported 'config', 'security' and 'component' files.", path));
  }
}
