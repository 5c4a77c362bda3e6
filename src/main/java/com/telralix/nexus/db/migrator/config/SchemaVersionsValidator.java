/*
 * Item processor that returns an UpgradeModelVersionsRecord unchanged when it equals the supported
 * versions constant, and otherwise throws a ProcessingException naming both version sets.
 */
package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;

import org.springframework.batch.item.ItemProcessor;

/**
 * Checks that the source was written with the model versions this migrator supports.
 */
public class SchemaVersionsValidator implements ItemProcessor<UpgradeModelVersionsRecord, UpgradeModelVersionsRecord> {

  @Override
  public UpgradeModelVersionsRecord process(UpgradeModelVersionsRecord item) {
    // A single equals test decides the match; any difference that equals detects stops the job's
    // step with the exception.
    if (!Constants.SUPPORTED_MODEL_VERSIONS.equals(item)) {
      throw new ProcessingException(String.format("Unsupported database model versions %s, this migrator supports %s."
          + " Upgrade Nexus Repository to the version this migrator supports and start it once before migrating.",
          describe(item), describe(Constants.SUPPORTED_MODEL_VERSIONS)));
    }
    return item;
  }

  /**
   * Formats the six versions in one fixed order, so the found and supported sets line up field by
   * field in the message.
   */
  private static String describe(UpgradeModelVersionsRecord versions) {
    return String.format("[config %s, security %s, component %s, healthcheck %s, usertoken %s, tags %s]",
        versions.getConfigVersion(), versions.getSecurityVersion(), versions.getComponentVersion(),
        versions.getHealthCheckVersion(), versions.getUserTokenVersion(), versions.getTagsVersion());
  }
}
