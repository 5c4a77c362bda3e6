/*
 * The 'value_data' object of a job detail record; unknown keys are ignored, and the job data map
 * holds string values only.
 */
package com.telralix.nexus.db.migrator.item.record.quartz.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuartzJobData implements Serializable {

  private String jobClass;
  private String description;
  private boolean durability;
  private boolean shouldRecover;
  private Map<String, String> jobDataMap;
}
