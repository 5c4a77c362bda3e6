package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * The migration type is missing or not supported: the job only validates it, or runs the health check.
 */
public class InvalidMigrationTypeCondition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return !Constants.SUPPORTED_MIGRATION_TYPES.contains(migrationType);
  }
}
