/*
 * Matches either Orient migration type, to H2 or to PostgreSQL, and ignores the content-migration
 * flag, so content and config-only Orient runs both match.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

/**
 * Migration from OrientDB into H2 or PostgreSQL.
 */
public class OrientMigrationCondition extends MigrationTypeCondition {

  @Override
  protected boolean matches(String migrationType, boolean contentMigration) {
    return Constants.ORIENT_TO_H2_MIGRATION_TYPE.equals(migrationType)
        || Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType);
  }
}
