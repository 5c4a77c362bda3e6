/*
 * Quartz job row. durable receives the is_durable column through the alias in the reader's query,
 * and the job data stays raw bytes.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A quartz job.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class QuartzJobDetailEntity implements Entity {

  private String jobName;
  private String jobGroup;
  private String description;
  private String jobClassName;
  private boolean durable;
  private boolean requestsRecovery;
  private byte[] jobData;
}
