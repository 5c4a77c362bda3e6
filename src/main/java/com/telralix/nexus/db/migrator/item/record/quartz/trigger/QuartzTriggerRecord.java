/*
 * A Quartz trigger record that names its job by name and group; its 'value_data' object becomes a
 * TriggerData, whose type tells whether the cron fields or the simple fields apply.
 */
package com.telralix.nexus.db.migrator.item.record.quartz.trigger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QuartzTriggerRecord extends RecordItem {

  private String name;
  private String group;
  @JsonProperty("job_name")
  private String jobName;
  @JsonProperty("job_group")
  private String jobGroup;
  private String state;
  @JsonProperty("value_data")
  private TriggerData triggerData;

  /**
   * Holds the fields of both trigger kinds and ignores unknown keys; startTime is 0 when absent,
   * while the boxed fields stay null when absent.
   */
  @Data
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class TriggerData implements Serializable {

    private String type;
    private String description;
    private long startTime;
    private Long endTime;
    private Long nextFireTime;
    private Long previousFireTime;
    private Integer priority;
    private Integer misfireInstruction;
    private String calendarName;
    private Map<String, String> jobDataMap;
    private String cronExpression;
    private String timeZone;
    private Long repeatCount;
    private Long repeatInterval;
    private Long timesTriggered;
  }
}
