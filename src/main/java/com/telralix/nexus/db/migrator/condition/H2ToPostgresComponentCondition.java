/*
 * Matches only the H2-to-PostgreSQL migration type with content migration on; the same type with
 * it off matches the config-only condition.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * Migration from H2 into PostgreSQL, with content.
 */
public class H2ToPostgresComponentCondition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return Constants.H2_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType) && contentMigration;
  }
}
