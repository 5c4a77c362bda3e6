package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.Format;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * PostgreSQL: moves the identity sequences of the content tables past the migrated ids. H2: compacts the database
 * file when 'shutdown_compact' is true.
 */
@Slf4j
public class DatabaseFinalizer extends SqlScriptTasklet {

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
    if (isPostgresTarget(chunkContext)) {
      for (String format : Format.SUPPORTED_FORMAT_NAMES) {
        runScript(scripts.getFinalizeComponentPostgresScript(), format);
      }
    }
    else if (Boolean.parseBoolean(jobParameter(chunkContext, Constants.JOB_PARAMETER_SHUTDOWN_COMPACT))) {
      log.info("Compacting the H2 database");
      runScript(scripts.getCompactH2Script(), null);
    }
    return RepeatStatus.FINISHED;
  }
}
