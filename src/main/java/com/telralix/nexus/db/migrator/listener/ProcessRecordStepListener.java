package com.telralix.nexus.db.migrator.listener;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;

/**
 * This is a step scoped listener that tracks how many records are migrated, skipped, or filtered in the step.
 * It adds these statistics to the shared execution context so they can be used in the
 * {@link ProvidingJobInfoListener}.
 */
@StepScope
public class ProcessRecordStepListener implements StepExecutionListener {

  @Override
  public void beforeStep(final StepExecution stepExecution) {
    //not used
  }

  @Override
  public ExitStatus afterStep(final StepExecution stepExecution) {
    ExecutionContext executionContext = stepExecution.getJobExecution().getExecutionContext();

    int writeCount = executionContext.get(Constants.NUMBER_OF_MIGRATED_RECORDS) == null
        ? stepExecution.getWriteCount()
        : executionContext.getInt(Constants.NUMBER_OF_MIGRATED_RECORDS) + stepExecution.getWriteCount();

    int skipCount = executionContext.get(Constants.NUMBER_OF_SKIPPED_RECORDS) == null
        ? stepExecution.getSkipCount()
        : executionContext.getInt(Constants.NUMBER_OF_SKIPPED_RECORDS) + stepExecution.getSkipCount();

    int filterCount = executionContext.get(Constants.NUMBER_OF_FILTERED_RECORDS) == null
        ? stepExecution.getFilterCount()
        : executionContext.getInt(Constants.NUMBER_OF_FILTERED_RECORDS) + stepExecution.getFilterCount();

    boolean isH2ToPostgresMigration = Constants.H2_TO_POSTGRES_MIGRATION_TYPE.equals(getMigrationType(stepExecution));
    boolean isPostgresToH2Migration = Constants.POSTGRES_TO_H2_MIGRATION_TYPE.equals(getMigrationType(stepExecution));
    if (isH2ToPostgresMigration || isPostgresToH2Migration) {
      int readCount = executionContext.get(Constants.NUMBER_OF_RECORDS_TO_PROCESS) == null
          ? stepExecution.getReadCount()
          : executionContext.getInt(Constants.NUMBER_OF_RECORDS_TO_PROCESS) + stepExecution.getReadCount();
      executionContext.put(Constants.NUMBER_OF_RECORDS_TO_PROCESS, readCount);
    }

    executionContext.put(Constants.NUMBER_OF_SKIPPED_RECORDS, skipCount);
    executionContext.put(Constants.NUMBER_OF_MIGRATED_RECORDS, writeCount);
    executionContext.put(Constants.NUMBER_OF_FILTERED_RECORDS, filterCount);
    return ExitStatus.COMPLETED;
  }

  private static String getMigrationType(final StepExecution stepExecution) {
    return ConvertUtils.convertJobParametersToMap(stepExecution.getJobParameters()).get(Constants.JOB_PARAMETER_MIGRATION_TYPE).toString();
  }
}
