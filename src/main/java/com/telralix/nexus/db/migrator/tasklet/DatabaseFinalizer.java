/*
 * Runs the finalize script once per supported format name on a PostgreSQL target. On H2 it
 * compacts the database only when the 'shutdown_compact' job parameter parses as true. A missing
 * parameter, or any text other than a case-insensitive "true", skips compaction. Both branches
 * return FINISHED, so the step runs once.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.utils.SqlUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.h2.api.ErrorCode;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

/**
 * PostgreSQL: moves the identity sequences of the content tables past the migrated ids. H2: compacts the database
 * file when 'shutdown_compact' is true.
 */
@Slf4j
public class DatabaseFinalizer extends SqlScriptTasklet {

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws SQLException {
    if (postgres) {
      for (String format : Format.SUPPORTED_FORMAT_NAMES) {
        runScript(scripts.getFinalizeComponentPostgresScript(), format);
      }
    }
    else if (Boolean.parseBoolean(jobParameter(chunkContext, Constants.JOB_PARAMETER_SHUTDOWN_COMPACT))) {
      log.info("Compacting the H2 database");
      compact();
    }
    return RepeatStatus.FINISHED;
  }

  /**
   * Runs outside the step's transaction: the database closes itself when it is compacted.
   */
  private void compact() throws SQLException {
    // The destination data source must be a LazyConnectionDataSourceProxy, or this cast throws.
    // Unwrapping it gives a connection of its own instead of the one the step works with.
    DataSource target = ((LazyConnectionDataSourceProxy) dataSource).getTargetDataSource();
    try (Connection connection = target.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute(SqlUtils.readSqlFromFile(scripts.getCompactH2Script()));
    }
    catch (SQLException e) {
      // Compaction closes the database, so H2 reports DATABASE_CALLED_AT_SHUTDOWN when it
      // succeeds. Only that code is swallowed; every other failure still fails the step.
      if (e.getErrorCode() != ErrorCode.DATABASE_CALLED_AT_SHUTDOWN) {
        throw e;
      }
    }
  }
}
