/*
 * Job flow decider that turns the health-check job parameter into one of two flow statuses, start
 * or skip, which the job's transitions branch on.
 */
package com.telralix.nexus.db.migrator.decider;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

/**
 * Sends the job to the health check when the 'healthcheck' job parameter is true.
 */
public class HealthCheckJobDecider implements JobExecutionDecider {

  @Override
  public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
    JobParameter healthCheck =
        ConvertUtils.convertJobParametersToMap(jobExecution.getJobParameters()).get(Constants.JOB_PARAMETER_HEALTH_CHECK);
    // A missing parameter means skip. Otherwise its text must parse as true, ignoring case: 'TRUE'
    // starts and 'yes' skips.
    boolean start = healthCheck != null && Boolean.parseBoolean(healthCheck.toString());
    return new FlowExecutionStatus(start ? Constants.DECISION_HEALTH_CHECK_START : Constants.DECISION_HEALTH_CHECK_SKIP);
  }
}
