package com.telralix.nexus.db.migrator.listener;

import com.telralix.nexus.db.migrator.MigratorApplication;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.shiro.util.CollectionUtils;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.util.FileSystemUtils;

@Slf4j
public class ProvidingJobInfoListener implements JobExecutionListener {

  private boolean isInHealthCheck;

  /**
   * This is the job listener that handles the results of the entire migration job.
   * It provides overall statistics and reports missing tables.
   * This job is also used for the health check job.
   */
  public ProvidingJobInfoListener() {
  }

  @Override
  public void beforeJob(final JobExecution jobExecution) {
    Map<String, JobParameter> jobParameters = ConvertUtils.convertJobParametersToMap(jobExecution.getJobParameters());
    isInHealthCheck = jobParameters.containsKey(Constants.JOB_PARAMETER_HEALTH_CHECK);
    if (isInHealthCheck) {
      log.info("Health-Check job started at {}", jobExecution.getCreateTime());
    } else {
      log.info("Migration job started at {}", jobExecution.getCreateTime());
    }
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    if (isInHealthCheck) {
      healthCheckJobFinished(jobExecution);
    } else {
      migrationJobFinished(jobExecution);
    }
  }

  private void healthCheckJobFinished(JobExecution jobExecution) {
    ExecutionContext executionContext = jobExecution.getExecutionContext();
    ExitStatus exitStatus = jobExecution.getExitStatus();

    if (ExitStatus.FAILED.equals(exitStatus)) {
      log.info("Health-Check job finished with errors. Please see health-check logs for more details.");
      return;
    }

    boolean integrityIsHealth = executionContext.getInt(Constants.DB_INTEGRITY_IS_HEALTH) == 1;

    log.info(Constants.INFO_DELIMITER);
    log.info("Database integrity: {}", integrityIsHealth ? "OK" : "BROKEN");
    log.info(Constants.INFO_DELIMITER);
    log.info("Please see health-check logs for more details.");
  }

  private void migrationJobFinished(JobExecution jobExecution) {
    ExecutionContext executionContext = jobExecution.getExecutionContext();
    ExitStatus exitStatus = jobExecution.getExitStatus();

    boolean isJobSuccessful = exitStatus.equals(ExitStatus.COMPLETED);

    int processedRecordsCount =
        executionContext.get(Constants.NUMBER_OF_RECORDS_TO_PROCESS) == null ? 0
            : executionContext.getInt(Constants.NUMBER_OF_RECORDS_TO_PROCESS);
    int skippedRecordsCount =
        executionContext.get(Constants.NUMBER_OF_SKIPPED_RECORDS) == null ? 0 : executionContext.getInt(Constants.NUMBER_OF_SKIPPED_RECORDS);
    int migratedRecordsCount =
        executionContext.get(Constants.NUMBER_OF_MIGRATED_RECORDS) == null ? 0
            : executionContext.getInt(Constants.NUMBER_OF_MIGRATED_RECORDS);
    int filteredRecordsCount =
        executionContext.get(Constants.NUMBER_OF_FILTERED_RECORDS) == null ? 0 : executionContext.getInt(Constants.NUMBER_OF_FILTERED_RECORDS);
    Set<String> missingTables = (Set<String>) executionContext.get(Constants.MISSING_TABLES);
    Map<String, JobParameter> jobParameters = ConvertUtils.convertJobParametersToMap(jobExecution.getJobParameters());

    boolean isContentMigration = jobParameters.containsKey(Constants.JOB_PARAMETER_CONTENT_MIGRATION)
        && Boolean.parseBoolean(jobParameters.get(Constants.JOB_PARAMETER_CONTENT_MIGRATION).toString());
    logJobDiffTime(jobExecution);
    log.info("{} records were processed", processedRecordsCount);
    log.info("{} records were filtered", filteredRecordsCount);
    log.info("{} records were skipped", skippedRecordsCount);
    log.info("{} records were migrated", migratedRecordsCount);
    if (!CollectionUtils.isEmpty(missingTables)) {
      log.info("{} tables are missing from the source database", missingTables.size());
      log.info("List of missing config tables:{}", missingTables);
    }
    if (isContentMigration && isJobSuccessful) {
      log.info("Created 'Rebuild repository browse' and 'Rebuild repository search' tasks." +
          " They will automatically one-time run after starting your Nexus Repository instance.");
      if (MigratorApplication.isDevMigration()) {
        log.info("Migrated the following formats: {}", Format.SUPPORTED_FORMAT_NAMES);
      } else {
        log.info("Migrated only early access formats: {}", Format.SUPPORTED_FORMAT_NAMES);
      }
    }

    if (!isJobSuccessful) {
      Optional<StepExecution> failedStep = jobExecution
          .getStepExecutions()
          .stream()
          .filter(stepExecution -> !stepExecution.getExitStatus().equals(ExitStatus.COMPLETED))
          .findFirst();
      log.info(Constants.INFO_DELIMITER);
      log.info("Migration job finished with status FAILED.");
      failedStep.ifPresent(
          stepExecution -> log.info("Detailed message: {}",
              stepExecution.getExitStatus().getExitDescription().trim()));
      log.info(Constants.INFO_DELIMITER);
    }
    if (!jobParameters.containsKey(Constants.SAVE_MIGRATION_FILES) && !jobParameters.containsKey(Constants.MIGRATION_FILES_FOLDER)) {
      cleanup(executionContext);
    }
  }

  private void logJobDiffTime(JobExecution jobExecution) {
    Date start = jobExecution.getCreateTime();
    Date end = jobExecution.getEndTime();
    long diff = end.getTime() - start.getTime();
    TimeUnit logTimeUnit = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS) > 0 ? TimeUnit.MINUTES : TimeUnit.SECONDS;
    long unitsOfTime = logTimeUnit.convert(diff, TimeUnit.MILLISECONDS);

    if (isInHealthCheck) {
      log.info("Health-Check job finished at {}", end);
      log.info("Health-Check job took {} {} to execute", unitsOfTime, logTimeUnit.toString().toLowerCase());
    } else {
      log.info("Migration job finished at {}", end);
      log.info("Migration job took {} {} to execute", unitsOfTime, logTimeUnit.toString().toLowerCase());
    }
  }

  private void cleanup(final ExecutionContext executionContext) {
    if (executionContext.get(Constants.CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME) != null) {
      log.info("Cleaning orient temporary files...");
      try {
        Path exportJsonFolderPath = Paths.get(executionContext.getString(Constants.CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME));
        FileSystemUtils.deleteRecursively(exportJsonFolderPath);
      } catch (Exception e) {
        log.error("Error during orient temporary files cleaning: {}", e.getMessage());
      }
      log.info("Cleaning finished");
    }
  }
}
