package com.telralix.nexus.db.migrator.listener;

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

    int writeCount = executionContext.get("records_number_migrated") == null
        ? stepExecution.getWriteCount()
        : executionContext.getInt("records_number_migrated") + stepExecution.getWriteCount();

    int skipCount = executionContext.get("records_number_skipped") == null
        ? stepExecution.getSkipCount()
        : executionContext.getInt("records_number_skipped") + stepExecution.getSkipCount();

    int filterCount = executionContext.get("records_number_filtered") == null
        ? stepExecution.getFilterCount()
        : executionContext.getInt("records_number_filtered") + stepExecution.getFilterCount();

    boolean isH2ToPostgresMigration = "h2_to_postgres".equals(getMigrationType(stepExecution));
    boolean isPostgresToH2Migration = "postgres_to_h2".equals(getMigrationType(stepExecution));
    if (isH2ToPostgresMigration || isPostgresToH2Migration) {
      int readCount = executionContext.get("records_number_to_process") == null
          ? stepExecution.getReadCount()
          : executionContext.getInt("records_number_to_process") + stepExecution.getReadCount();
      executionContext.put("records_number_to_process", readCount);
    }

    executionContext.put("records_number_skipped", skipCount);
    executionContext.put("records_number_migrated", writeCount);
    executionContext.put("records_number_filtered", filterCount);
    return ExitStatus.COMPLETED;
  }

  private static String getMigrationType(final StepExecution stepExecution) {
    return ConvertUtils.convertJobParametersToMap(stepExecution.getJobParameters()).get("migration_type").toString();
  }
}
