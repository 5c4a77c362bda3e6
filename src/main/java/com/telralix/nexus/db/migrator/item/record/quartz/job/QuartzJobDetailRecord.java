/*
 * A Quartz job detail record keyed by name and group, whose 'value_data' object is read into a
 * QuartzJobData.
 */
package com.telralix.nexus.db.migrator.item.record.quartz.job;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QuartzJobDetailRecord extends RecordItem {

  private String name;
  private String group;
  @JsonProperty("value_data")
  private QuartzJobData jobData;
}
