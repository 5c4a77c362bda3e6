/*
 * Builds the target schema in a fixed order. With 'force', the drop scripts run first. Then come
 * the config and Quartz tables. With content migration, the per-format content tables follow, and
 * after them the tag and other shared tables. Each call picks the PostgreSQL or H2 variant from
 * the inherited postgres flag, and the format loops fill '${format}' through runScript.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.Format;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Creates the config tables (and the quartz tables) and, with content migration, the content tables of each
 * supported format. With 'force' the migrator's tables are dropped first.
 */
@Slf4j
public class DatabaseInitializer extends SqlScriptTasklet {

  /**
   * Classpath path to the schema script bundled with Quartz. '%s' becomes "postgres" or "h2", e.g.
   * org/quartz/impl/jdbcjobstore/tables_h2.sql.
   */
  private static final String QUARTZ_SCRIPT = "org/quartz/impl/jdbcjobstore/tables_%s.sql";

  private static final String MAVEN2 = "maven2";

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
    if (Boolean.parseBoolean(jobParameter(chunkContext, Constants.JOB_PARAMETER_FORCE))) {
      log.info("Dropping the migrator's tables from the target database");
      runScript(postgres ? scripts.getDropConfigPostgresScript() : scripts.getDropConfigH2Script(), null);
      // Drops cover every Format constant, using its lower-cased name as the format, not only the
      // supported formats. So the tables of any known format are removed.
      for (Format format : Format.values()) {
        runScript(postgres ? scripts.getDropComponentPostgresScript() : scripts.getDropComponentH2Script(),
            format.name().toLowerCase());
      }
      runScript(scripts.getDropTagScript(), null);
      runScript(postgres ? scripts.getDropDockerForeignLayersPostgresScript()
          : scripts.getDropDockerForeignLayersH2Script(), null);
      runScript(scripts.getDropAzureDeletedBlobScript(), null);
    }

    log.info("Creating the config tables");
    runScript(postgres ? scripts.getInitConfigPostgresScript() : scripts.getInitConfigH2Script(), null);
    // Config and Quartz tables are created on every run, whether or not content is migrated.
    runScript(String.format(QUARTZ_SCRIPT, postgres ? "postgres" : "h2"), null);

    if (Boolean.parseBoolean(jobParameter(chunkContext, Constants.JOB_PARAMETER_CONTENT_MIGRATION))) {
      for (String format : Format.SUPPORTED_FORMAT_NAMES) {
        log.info("Creating the content tables of {}", format);
        runScript(postgres ? scripts.getInitComponentPostgresScript() : scripts.getInitComponentH2Script(), format);
      }
      // Runs after the loop, so the maven2 tables created just above exist when this script runs.
      // It is skipped when maven2 is not a supported format.
      if (Format.SUPPORTED_FORMAT_NAMES.contains(MAVEN2)) {
        runScript(scripts.getAlterMaven2Script(), null);
      }
      runScript(postgres ? scripts.getInitTagPostgresScript() : scripts.getInitTagH2Script(), null);
      runScript(postgres ? scripts.getInitDockerForeignLayersPostgresScript()
          : scripts.getInitDockerForeignLayersH2Script(), null);
      runScript(scripts.getInitAzureDeletedBlobScript(), null);
    }
    return RepeatStatus.FINISHED;
  }
}
