/*
 * Converts Quartz job detail records into entities. A job is dropped if its job data references a
 * filtered repository, or if the skip rule rejects it for the current content-migration flag. A
 * dropped job's name is recorded in QuartzFilterUtils, and returning null makes Spring Batch leave
 * it out of the write. The flag is injected from a job parameter through the setter.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobData;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;

@Slf4j
public class QuartzJobDetailProcessor extends AbstractItemProcessor<QuartzJobDetailRecord, QuartzJobDetailEntity> {

  /**
   * Stays false unless the job parameter sets it.
   */
  private boolean contentMigration;

  public QuartzJobDetailProcessor(ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public QuartzJobDetailEntity process(QuartzJobDetailRecord item) throws IOException {

    QuartzJobData jobData = item.getJobData();
    Map<String, String> jobDataMap = jobData.getJobDataMap();

    // Either check alone is enough to filter the job.
    boolean shouldBeFiltered = QuartzFilterUtils.containsFilteredRepository(jobDataMap)
        || QuartzFilterUtils.shouldTaskBeSkipped(jobDataMap, contentMigration);

    if (shouldBeFiltered) {
      log.info("Filtered QuartzJobDetail record {}", jobData.getDescription());
      QuartzFilterUtils.addFilteredJobName(item.getName());
      return null;
    }

    // The job data map goes to the entity as bytes from ConvertUtils, not as JSON through the
    // inherited mapper.
    return QuartzJobDetailEntity.builder()
        .jobName(item.getName())
        .jobGroup(item.getGroup())
        .description(jobData.getDescription())
        .jobClassName(jobData.getJobClass())
        .durable(jobData.isDurability())
        .requestsRecovery(jobData.isShouldRecover())
        .jobData(ConvertUtils.convertObjectToBytes(jobDataMap))
        .build();
  }

  /**
   * The parameter key is the Constants value prefixed with a dash. Late binding to jobParameters
   * works only in a step- or job-scoped bean.
   */
  @Value("#{jobParameters['-' + T(com.telralix.nexus.db.migrator.config.Constants).JOB_PARAMETER_CONTENT_MIGRATION]}")
  public void setContentMigration(boolean contentMigration) {
    this.contentMigration = contentMigration;
  }
}
