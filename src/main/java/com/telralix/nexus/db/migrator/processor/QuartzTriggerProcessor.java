/*
 * Maps OrientDB trigger records onto trigger entities, and drops a record by returning null, which
 * Spring Batch treats as filtered. A trigger is dropped when QuartzFilterUtils already knows its
 * job as filtered, or when its state and job data mark it to skip. The job-name check only sees
 * names recorded before this item runs.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.item.ItemProcessor;

/**
 * Drops the triggers of filtered jobs and the 'now' triggers still waiting; the others keep their simple or cron part.
 */
@Slf4j
public class QuartzTriggerProcessor implements ItemProcessor<QuartzTriggerRecord, QuartzTriggerEntity> {

  private static final String CRON = "cron";

  @Override
  public QuartzTriggerEntity process(QuartzTriggerRecord item) throws IOException {
    // Each record must carry 'value_data', since its fields are read from data directly.
    QuartzTriggerRecord.TriggerData data = item.getTriggerData();
    // A missing job data map becomes empty, so the skip check and the stored bytes both get a map
    // rather than null.
    Map<String, String> jobDataMap = Optional.ofNullable(data.getJobDataMap()).orElse(Collections.emptyMap());

    if (QuartzFilterUtils.isJobFiltered(item.getJobName())
        || QuartzFilterUtils.shouldTriggerBeSkipped(item.getState(), jobDataMap)) {
      log.info("Filtered QuartzTrigger record {} of job {}", item.getName(), item.getJobName());
      return null;
    }

    // The type is compared ignoring case, so "cron" or "Cron" gives CRON, while any other type,
    // null included, gives SIMPLE.
    boolean cron = CRON.equalsIgnoreCase(data.getType());
    // Fields of the other kind are nulled: a simple trigger keeps its repeat fields and loses any
    // cron expression, and a cron trigger does the reverse.
    return QuartzTriggerEntity.builder()
        .triggerName(item.getName())
        .triggerGroup(item.getGroup())
        .jobName(item.getJobName())
        .jobGroup(item.getJobGroup())
        .description(data.getDescription())
        .nextFireTime(data.getNextFireTime())
        .prevFireTime(data.getPreviousFireTime())
        .priority(data.getPriority())
        .triggerState(item.getState())
        .triggerType(cron ? "CRON" : "SIMPLE")
        .startTime(data.getStartTime())
        .endTime(data.getEndTime())
        .calendarName(data.getCalendarName())
        .misfireInstr(data.getMisfireInstruction())
        .jobData(ConvertUtils.convertObjectToBytes(jobDataMap))
        .repeatCount(cron ? null : data.getRepeatCount())
        .repeatInterval(cron ? null : data.getRepeatInterval())
        .timesTriggered(cron ? null : data.getTimesTriggered())
        .cronExpression(cron ? data.getCronExpression() : null)
        .timeZoneId(cron ? data.getTimeZone() : null)
        .build();
  }
}
