/*
 * Replaces the runner's argument handling: the raw command-line array goes to the inherited
 * run(String...), which turns the arguments into job parameters and launches the job.
 */
package com.telralix.nexus.db.migrator.config;

import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.autoconfigure.batch.JobLauncherApplicationRunner;

/**
 * Hands every source argument to the job launcher: '--migration_type=h2' becomes the job parameter
 * '-migration_type'.
 */
public class MigratorJobLauncherApplicationRunner extends JobLauncherApplicationRunner {

  public MigratorJobLauncherApplicationRunner(JobLauncher jobLauncher, JobExplorer jobExplorer,
                                              JobRepository jobRepository) {
    super(jobLauncher, jobExplorer, jobRepository);
  }

  @Override
  public void run(ApplicationArguments args) throws Exception {
    // getSourceArgs keeps every argument, options included; getNonOptionArgs would drop the '--'
    // options.
    run(args.getSourceArgs());
  }
}
