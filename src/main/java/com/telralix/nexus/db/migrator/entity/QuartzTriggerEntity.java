/*
 * Row of the reader's joined trigger query: the base trigger columns, the repeat count, interval
 * and times triggered from the simple table, and the cron expression and time zone from the cron
 * table. These joined fields are boxed, so a trigger of the other kind leaves them null.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A quartz trigger with its simple or cron part, as the trigger type says.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class QuartzTriggerEntity implements Entity {

  private String triggerName;
  private String triggerGroup;
  private String jobName;
  private String jobGroup;
  private String description;
  private Long nextFireTime;
  private Long prevFireTime;
  private Integer priority;
  private String triggerState;
  private String triggerType;
  private long startTime;
  private Long endTime;
  private String calendarName;
  private Integer misfireInstr;
  private byte[] jobData;
  private Long repeatCount;
  private Long repeatInterval;
  private Long timesTriggered;
  private String cronExpression;
  private String timeZoneId;
}
