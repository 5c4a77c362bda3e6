/*
 * Passes entities from one SQL source onward unchanged, except Quartz job details and triggers
 * that the filters reject; those become null and drop out of the chunk. A rejected job's name is
 * recorded in QuartzFilterUtils, so its triggers are caught only when they come after it.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.springframework.batch.item.ItemProcessor;

/**
 * Passes the entities read from one SQL database to the other, filtering quartz jobs and triggers.
 */
@Slf4j
@RequiredArgsConstructor
public class SqlQuartzProcessor implements ItemProcessor<Entity, Entity> {

  /**
   * Handed to shouldTaskBeSkipped, so the same job can pass or be filtered depending on this flag.
   */
  private final boolean contentMigration;

  @Override
  public Entity process(Entity item) throws IOException, ClassNotFoundException {
    if (item instanceof QuartzJobDetailEntity) {
      QuartzJobDetailEntity jobDetail = (QuartzJobDetailEntity) item;
      JobDataMap jobDataMap = toJobDataMap(jobDetail.getJobData());
      if (QuartzFilterUtils.containsFilteredRepository(jobDataMap)
          || QuartzFilterUtils.shouldTaskBeSkipped(jobDataMap, contentMigration)) {
        log.info("Filtered QuartzJobDetail record {}", jobDetail.getDescription());
        QuartzFilterUtils.addFilteredJobName(jobDetail.getJobName());
        return null;
      }
    }
    if (item instanceof QuartzTriggerEntity) {
      QuartzTriggerEntity trigger = (QuartzTriggerEntity) item;
      if (QuartzFilterUtils.isJobFiltered(trigger.getJobName())
          || QuartzFilterUtils.shouldTriggerBeSkipped(trigger.getTriggerState(), toJobDataMap(trigger.getJobData()))) {
        log.info("Filtered QuartzTrigger record {} of job {}", trigger.getTriggerName(), trigger.getJobName());
        return null;
      }
    }
    // Entities of any other type pass through unchanged.
    return item;
  }

  /**
   * Null job data gives an empty map; otherwise the bytes are deserialized and must hold a Map, or
   * the cast throws ClassCastException.
   */
  private static JobDataMap toJobDataMap(byte[] jobData) throws IOException, ClassNotFoundException {
    return jobData == null ? new JobDataMap() : new JobDataMap((Map<?, ?>) ConvertUtils.convertBytesToObject(jobData));
  }
}
