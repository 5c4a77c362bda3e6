/*
 * Spring condition that reads the migration type and content-migration properties from the
 * environment and passes them to a subclass's two-argument matches, so each subclass tests plain
 * values and not the context.
 */
package com.telralix.nexus.db.migrator.condition;

import com.telralix.nexus.db.migrator.config.Constants;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Base of the conditions that pick the job from the 'migration_type' and 'content_migration' arguments.
 */
public abstract class MigrationTypeCondition implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    String migrationType = context.getEnvironment().getProperty(Constants.JOB_PARAMETER_MIGRATION_TYPE);
    // Boolean.parseBoolean gives true only for 'true' in any case, so a missing property or other
    // text counts as false.
    boolean contentMigration = Boolean.parseBoolean(
        context.getEnvironment().getProperty(Constants.JOB_PARAMETER_CONTENT_MIGRATION));
    return matches(migrationType, contentMigration);
  }

  protected abstract boolean matches(String migrationType, boolean contentMigration);
}
