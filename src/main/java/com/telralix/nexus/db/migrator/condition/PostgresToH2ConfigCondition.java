/*
 * Matches a PostgreSQL-to-H2 migration without content; equals on the constant means a null
 * migration type simply does not match.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * Migration from PostgreSQL into H2, config only.
 */
public class PostgresToH2ConfigCondition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return Constants.POSTGRES_TO_H2_MIGRATION_TYPE.equals(migrationType) && !contentMigration;
  }
}
