/*
 * Rejects a job whose migration type parameter is missing or not in SUPPORTED_MIGRATION_TYPES.
 * When the health-check parameter parses as true, nothing else is checked. Values are compared by
 * their string form, so the match is exact and case-sensitive.
 */
package com.telralix.nexus.db.migrator.validator;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import java.util.Map;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;

/**
 * The migration type must be given and supported, except in a health check.
 */
public class JobParametersValidatorImpl implements JobParametersValidator {

  @Override
  public void validate(JobParameters jobParameters) throws JobParametersInvalidException {
    Map<String, JobParameter> parameters = ConvertUtils.convertJobParametersToMap(jobParameters);
    JobParameter healthCheck = parameters.get(Constants.JOB_PARAMETER_HEALTH_CHECK);
    // Only a value that parses as true skips validation; "false" or any other text goes on to the
    // type check.
    if (healthCheck != null && Boolean.parseBoolean(healthCheck.toString())) {
      return;
    }
    JobParameter migrationType = parameters.get(Constants.JOB_PARAMETER_MIGRATION_TYPE);
    if (migrationType == null || !Constants.SUPPORTED_MIGRATION_TYPES.contains(migrationType.toString())) {
      // E.g. --migration_type=foo gives "The migration type is 'foo', which is not supported. Give
      // one of the supported types ...", followed by the comma-separated list.
      throw new JobParametersInvalidException(String.format(
          "The migration type is %s. Give one of the supported types with --migration_type=<type>: %s",
          migrationType == null ? "missing" : "'" + migrationType + "', which is not supported",
          String.join(", ", Constants.SUPPORTED_MIGRATION_TYPES)));
    }
  }
}
