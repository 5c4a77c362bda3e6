package com.telralix.nexus.db.migrator.config;

import java.util.Date;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersIncrementer;

/**
 * Adds the run date, so that each start is a new job instance.
 */
public class RunDateIncrementer implements JobParametersIncrementer {

  @Override
  public JobParameters getNext(JobParameters parameters) {
    return new JobParametersBuilder(parameters == null ? new JobParameters() : parameters)
        .addDate("run.date", new Date())
        .toJobParameters();
  }
}
