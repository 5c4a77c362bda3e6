/*
 * Matches every PostgreSQL-to-H2 migration whatever the content flag, so it covers both the
 * config-only and the content cases.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * Migration from PostgreSQL into H2.
 */
public class PostgresToH2Condition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return Constants.POSTGRES_TO_H2_MIGRATION_TYPE.equals(migrationType);
  }
}
