/*
 * Rejects the job parameters when the three OrientDB databases can't be found, telling the user
 * where to run the migrator or which folder option to set.
 */
package com.telralix.nexus.db.migrator.exception;

import org.springframework.batch.core.JobParametersInvalidException;

public class InvalidMigratorLocationException extends JobParametersInvalidException {

  public InvalidMigratorLocationException() {
    super("The 'config', 'security' and 'component' OrientDB databases were not found. Run the migrator from the"
        + " Nexus 'db' folder or point --orient.folder at it.");
  }
}
