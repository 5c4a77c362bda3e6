/*
 * Matches the H2-to-PostgreSQL migration type only when content migration is off, so it and the
 * content condition never both match.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * Migration from H2 into PostgreSQL, config only.
 */
public class H2ToPostgresConfigCondition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return Constants.H2_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType) && !contentMigration;
  }
}
