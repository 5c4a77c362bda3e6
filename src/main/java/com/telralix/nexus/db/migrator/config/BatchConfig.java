/*
 * Defines the Spring Batch jobs, steps, tasklets, validators and listeners of the database
 * migrator, and uses Spring conditions to choose which job variants get registered. Every job
 * starts with a no-op step and then asks healthCheckDecider where to go. One decision runs a
 * health-check step that ends the job; the other enters a migration chain. The Orient chains
 * export JSON files, read them, initialize the database and run chunked reader–processor–writer
 * steps, while the H2/Postgres chains initialize the database and copy config and, in the
 * component variants, component data. Readers, processors and writers come from ReaderConfig,
 * ProcessorConfig and WriterConfig through setter injection, and the path qualifiers built from
 * properties are shared by the health check and the path validator.
 */
package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.condition.H2ToPostgresComponentCondition;
import com.telralix.nexus.db.migrator.condition.H2ToPostgresConfigCondition;
import com.telralix.nexus.db.migrator.condition.InvalidMigrationTypeCondition;
import com.telralix.nexus.db.migrator.condition.OrientMigrationCondition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2ComponentCondition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2Condition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2ConfigCondition;
import com.telralix.nexus.db.migrator.decider.HealthCheckJobDecider;
import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.export.JsonFilesExporter;
import com.telralix.nexus.db.migrator.item.record.RecordItem;
import com.telralix.nexus.db.migrator.listener.ProcessChunkListener;
import com.telralix.nexus.db.migrator.listener.ProcessRecordStepListener;
import com.telralix.nexus.db.migrator.listener.ProvidingJobInfoListener;
import com.telralix.nexus.db.migrator.tasklet.DatabaseFinalizer;
import com.telralix.nexus.db.migrator.tasklet.DatabaseInitializer;
import com.telralix.nexus.db.migrator.tasklet.HealthCheckTasklet;
import com.telralix.nexus.db.migrator.tasklet.NoOpTasklet;
import com.telralix.nexus.db.migrator.tasklet.RebuildRepositoryTaskProducer;
import com.telralix.nexus.db.migrator.utils.MigrationFilesPathQualifier;
import com.telralix.nexus.db.migrator.utils.PathQualifier;
import com.telralix.nexus.db.migrator.validator.JobParametersValidatorImpl;
import com.telralix.nexus.db.migrator.validator.PathValidator;
import com.telralix.nexus.db.migrator.validator.TargetDatabaseValidator;

import java.util.Arrays;

import org.springframework.batch.core.ChunkListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.batch.core.JobParametersValidator;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.job.CompositeJobParametersValidator;
import org.springframework.batch.core.job.builder.FlowJobBuilder;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.AbstractTaskletStepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.batch.BatchProperties;
import org.springframework.boot.autoconfigure.batch.JobLauncherApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.StringUtils;

@Configuration
@PropertySource("classpath:application.properties")
@EnableBatchProcessing
public class BatchConfig
{
  /**
   * Injected by setter and used by every job bean; all jobs share it.
   */
  private JobBuilderFactory jobBuilderFactory;

  /**
   * Injected by setter; every step bean below is built from it.
   */
  private StepBuilderFactory stepBuilderFactory;

  /**
   * Source of all readers used by the tasklet and chunk steps.
   */
  private ReaderConfig readerConfig;

  /**
   * Supplies the processors of the Orient and H2/Postgres config steps; see setProcessorConfig for
   * why it can be null.
   */
  private ProcessorConfig processorConfig;

  /**
   * Supplies the config, component and Quartz writers plus the skip policy of the fault-tolerant
   * steps.
   */
  private WriterConfig writerConfig;

  /**
   * The #{null} default leaves this null when orient.folder is absent, and that null is passed
   * into pathQualifier().
   */
  @Value("${orient.folder:#{null}}")
  private String orientFolderPath;

  /**
   * Null when migration_folder is absent; handed only to migrationFilesPathQualifier().
   */
  @Value("${migration_folder:#{null}}")
  private String migrationFolderPath;

  /**
   * Commit interval for every chunk step: up to this many items are read and processed, then
   * written in one call and committed. With the default 10, a source of 25 records gives chunks of
   * 10, 10 and 5.
   */
  @Value("${chunk.size:10}")
  private int chunkSize;

  /**
   * Registered when InvalidMigrationTypeCondition matches. Unlike the other jobs it is checked
   * only by jobParametersValidator(), not by the composite with path and target-database checks.
   */
  @Bean
  @Conditional(InvalidMigrationTypeCondition.class)
  public Job validateMigrationTypeJob() {
    // A decider outcome matching DECISION_HEALTH_CHECK_START runs the health check, whose
    // COMPLETED exit ends the job and FAILED exit fails it. The SKIP outcome runs
    // initDatabaseStep, which has no further transition, so the flow ends there.
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(jobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
          .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(initDatabaseStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public Job migrationFromOrientJob() {
    // After the health-check branch the chain is strictly linear: each step is reached only when
    // the previous one exits with JOB_STATUS_COMPLETED. Only exportJsonFilesStep and the health
    // check have an explicit FAILED route. finalizeDatabaseStep has no outgoing transition, so the
    // flow ends after it.
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(exportJsonFilesStep()).on(Constants.JOB_STATUS_COMPLETED).to(readFileStep())
        .from(readFileStep()).on(Constants.JOB_STATUS_COMPLETED).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(processConfigStep())
        .from(processConfigStep()).on(Constants.JOB_STATUS_COMPLETED).to(processRepositoryStep())
        .from(processRepositoryStep()).on(Constants.JOB_STATUS_COMPLETED).to(processComponentStep())
        .from(processComponentStep()).on(Constants.JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(Constants.JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * Same path as the full Orient job up to processConfigStep, where it stops. It has no repository
   * or component steps, no rebuild tasks and no finalizer, which matches processRepositoryStep and
   * processComponentStep being absent under this property value.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION, havingValue = "false", matchIfMissing = true)
  public Job migrationFromOrientWithoutComponentJob() {
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(exportJsonFilesStep()).on(Constants.JOB_STATUS_COMPLETED).to(readFileStep())
        .from(readFileStep()).on(Constants.JOB_STATUS_COMPLETED).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(processConfigStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * An initDatabaseStep failure fails the job. On success, config is copied and then components,
   * after which rebuild-repository tasks are produced and the database is finalized.
   */
  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Job migrationFromH2ToPostgresJob() {
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(migrateConfigFromH2ToPostgresStep())
        .from(migrateConfigFromH2ToPostgresStep()).on(Constants.JOB_STATUS_COMPLETED).to(migrateComponentFromH2ToPostgresStep())
        .from(migrateComponentFromH2ToPostgresStep()).on(Constants.JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(Constants.JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * Config-only variant: the flow ends after migrateConfigFromH2ToPostgresStep, with no component
   * copy, rebuild tasks or finalizer.
   */
  @Bean
  @Conditional(H2ToPostgresConfigCondition.class)
  public Job migrationFromH2ToPostgresWithoutComponentJob() {
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(migrateConfigFromH2ToPostgresStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * Same shape as migrationFromH2ToPostgresJob but uses the Postgres-to-H2 config and component
   * steps.
   */
  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Job migrationFromPostgresToH2Job() {
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(migrateConfigFromPostgresToH2Step())
        .from(migrateConfigFromPostgresToH2Step()).on(Constants.JOB_STATUS_COMPLETED).to(migrateComponentFromPostgresToH2Step())
        .from(migrateComponentFromPostgresToH2Step()).on(Constants.JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(Constants.JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * Config-only Postgres-to-H2 variant; the flow ends after migrateConfigFromPostgresToH2Step.
   */
  @Bean
  @Conditional(PostgresToH2ConfigCondition.class)
  public Job migrationFromPostgresToH2WithoutComponentJob() {
    return jobBuilderFactory.get(Constants.MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_START).to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(Constants.DECISION_HEALTH_CHECK_SKIP).to(initDatabaseStep())
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(Constants.JOB_STATUS_COMPLETED).to(migrateConfigFromPostgresToH2Step())
        .end()
        .listener(jobExecutionListener())
        .build();
  }

  /**
   * Single-tasklet step. Its exit status decides between failing the Orient job and going on to
   * readFileStep.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step exportJsonFilesStep() {
    return stepBuilderFactory.get(Constants.EXPORT_JSON_FILES_STEP_NAME)
        .tasklet(jsonFilesExporter())
        .build();
  }

  /**
   * Runs the tasklet that ReaderConfig builds as fileReader(); it sits between the JSON export and
   * database initialization.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step readFileStep() {
    return stepBuilderFactory.get(Constants.READ_FILE_STEP_NAME)
        .tasklet(readerConfig.fileReader())
        .build();
  }

  /**
   * Not conditional, because every job, including validateMigrationTypeJob, routes through it.
   */
  @Bean
  public Step initDatabaseStep() {
    return stepBuilderFactory.get(Constants.INIT_DATABASE_STEP_NAME)
        .tasklet(databaseInitializer())
        .build();
  }

  /**
   * Last step of every chain that produces rebuild tasks.
   */
  @Bean
  public Step finalizeDatabaseStep() {
    return stepBuilderFactory.get(Constants.FINAL_DATABASE_STEP_NAME)
        .tasklet(databaseFinalizer())
        .build();
  }

  /**
   * Terminal branch in every flow: it runs only on the decider's start outcome, and its result
   * ends or fails the job.
   */
  @Bean
  public Step startHealthCheckStep() {
    return stepBuilderFactory.get(Constants.HEALTH_CHECK_STEP_NAME)
        .tasklet(healthCheckTasklet())
        .build();
  }

  /**
   * Shared by every chain that migrates components, where it always runs just before
   * finalizeDatabaseStep.
   */
  @Bean
  public Step createRebuildRepositoryTasksStep() {
    return stepBuilderFactory.get(Constants.CREATE_REBUILD_REPOSITORY_TASKS_STEP_NAME)
        .tasklet(rebuildRepositoryTaskProducer())
        .build();
  }

  /**
   * Fault-tolerant chunk step: failures that writerConfig.writerSkipPolicy() accepts are skipped
   * instead of failing the step. noRetry marks ProcessingException as not retryable, so such a
   * failure goes straight to the skip policy.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step processConfigStep() {
    return stepBuilderFactory.get(Constants.PROCESS_CONFIG_STEP_NAME)
        .<RecordItem, Entity>chunk(chunkSize)
        .reader(readerConfig.configReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.configWriter())
        .faultTolerant()
        .skipPolicy(writerConfig.writerSkipPolicy())
        .noRetry(ProcessingException.class)
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Same reader–processor–writer shape as processConfigStep, but it reads contentRepositoryReader
   * and writes through componentWriter. It sets no noRetry rule.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public Step processRepositoryStep() {
    return stepBuilderFactory.get(Constants.PROCESS_REPOSITORY_STEP_NAME)
        .<RecordItem, Entity>chunk(chunkSize)
        .reader(readerConfig.contentRepositoryReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.componentWriter())
        .faultTolerant()
        .skipPolicy(writerConfig.writerSkipPolicy())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Differs from processRepositoryStep only in using componentReader; it runs right after it in
   * the full Orient job.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public Step processComponentStep() {
    return stepBuilderFactory.get(Constants.PROCESS_COMPONENT_STEP_NAME)
        .<RecordItem, Entity>chunk(chunkSize)
        .reader(readerConfig.componentReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.componentWriter())
        .faultTolerant()
        .skipPolicy(writerConfig.writerSkipPolicy())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Registered only when the migration-type property equals H2_TO_POSTGRES_MIGRATION_TYPE, not
   * through a Condition class. It is not fault tolerant, so any exception from reader, processor
   * or writer fails the step.
   */
  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_MIGRATION_TYPE, havingValue = Constants.H2_TO_POSTGRES_MIGRATION_TYPE)
  public Step migrateConfigFromH2ToPostgresStep() {
    return stepBuilderFactory.get(Constants.MIGRATE_CONFIG_FROM_H2_TO_POSTGRES_STEP_NAME)
        .<Entity, Entity>chunk(chunkSize)
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.h2ToPostgresProcessor())
        .writer(writerConfig.configWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Uses the same sqlConfigReader and configWriter as the H2-to-Postgres step; only the processor,
   * the step name and the registering condition differ.
   */
  @Bean
  @Conditional(PostgresToH2Condition.class)
  public Step migrateConfigFromPostgresToH2Step() {
    return stepBuilderFactory.get(Constants.MIGRATE_CONFIG_FROM_POSTGRES_TO_H2_STEP_NAME)
        .<Entity, Entity>chunk(chunkSize)
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.postgresToH2Processor())
        .writer(writerConfig.configWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * No processor is set, so each chunk read by sqlComponentReader reaches componentWriter
   * unchanged. Like the config copy, it has no skip policy.
   */
  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Step migrateComponentFromH2ToPostgresStep() {
    return stepBuilderFactory.get(Constants.MIGRATE_COMPONENT_FROM_H2_TO_POSTGRES_STEP_NAME)
        .<Entity, Entity>chunk(chunkSize)
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Built from the same reader and writer beans as migrateComponentFromH2ToPostgresStep; only the
   * step name and condition differ.
   */
  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Step migrateComponentFromPostgresToH2Step() {
    return stepBuilderFactory.get(Constants.MIGRATE_COMPONENT_FROM_POSTGRES_TO_H2_STEP_NAME)
        .<Entity, Entity>chunk(chunkSize)
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  /**
   * Every job starts with this step and then consults healthCheckDecider, so the decision follows
   * a completed step execution.
   */
  @Bean
  public Step startHealthCheckDeciderStep() {
    return stepBuilderFactory.get(Constants.START_HEALTH_CHECK_DECIDER_STEP_NAME)
        .tasklet(noOpsTasklet())
        .build();
  }

  /**
   * Backs startHealthCheckDeciderStep.
   */
  @Bean
  public Tasklet noOpsTasklet() {
    return new NoOpTasklet();
  }

  /**
   * Conditional like exportJsonFilesStep, the only step that uses it.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Tasklet jsonFilesExporter() {
    return new JsonFilesExporter();
  }

  @Bean
  public Tasklet databaseInitializer() {
    return new DatabaseInitializer();
  }

  /**
   * Receives the same PathQualifier singleton that pathValidator() uses, so the health check and
   * job validation resolve the Orient folder the same way.
   */
  @Bean
  public Tasklet healthCheckTasklet() {
    return new HealthCheckTasklet(pathQualifier());
  }

  @Bean
  public Tasklet databaseFinalizer() {
    return new DatabaseFinalizer();
  }

  @Bean
  public SchemaVersionsValidator schemaVersionsValidator() {
    return new SchemaVersionsValidator();
  }

  /**
   * A single instance is attached to every chunk step.
   */
  @Bean
  public StepExecutionListener stepListener() {
    return new ProcessRecordStepListener();
  }

  /**
   * Shared by all chunk steps like stepListener().
   */
  @Bean
  public ChunkListener chunkListener() {
    return new ProcessChunkListener();
  }

  /**
   * Attached to every job.
   */
  @Bean
  public JobExecutionListener jobExecutionListener() {
    return new ProvidingJobInfoListener();
  }

  /**
   * Used alone by validateMigrationTypeJob and as the first member of
   * compositeJobParametersValidator().
   */
  @Bean
  public JobParametersValidator jobParametersValidator() {
    return new JobParametersValidatorImpl();
  }

  /**
   * Checks job parameters against both qualifiers, either of which may hold a null path.
   */
  @Bean
  public PathValidator pathValidator() {
    return new PathValidator(pathQualifier(), migrationFilesPathQualifier());
  }

  @Bean
  public TargetDatabaseValidator targetDatabaseValidator() {
    return new TargetDatabaseValidator();
  }

  /**
   * Built from orientFolderPath, which is null when the property is missing.
   */
  @Bean
  public PathQualifier pathQualifier() {
    return new PathQualifier(orientFolderPath);
  }

  @Bean
  public MigrationFilesPathQualifier migrationFilesPathQualifier() {
    return new MigrationFilesPathQualifier(migrationFolderPath);
  }

  /**
   * Set on every job so that each launch can get fresh parameters.
   */
  @Bean
  public JobParametersIncrementer jobParametersIncrementer() {
    return new RunDateIncrementer();
  }

  /**
   * The validators run in list order and the first one that throws stops validation, so a bad
   * parameter is reported before path and target-database checks run.
   */
  @Bean
  public JobParametersValidator compositeJobParametersValidator() {
    CompositeJobParametersValidator compositeJobParametersValidator = new CompositeJobParametersValidator();
    compositeJobParametersValidator.setValidators(Arrays
        .asList(jobParametersValidator(), pathValidator(), targetDatabaseValidator()));

    return compositeJobParametersValidator;
  }

  /**
   * Gives the tasklet the Quartz job-detail writer and composite trigger writer from WriterConfig.
   */
  @Bean
  public Tasklet rebuildRepositoryTaskProducer() {
    return new RebuildRepositoryTaskProducer(
        writerConfig.quartzJobDetailWriter(),
        writerConfig.compositeQuartzTriggerWriter()
    );
  }

  /**
   * Returns the outcomes that every job routes on: DECISION_HEALTH_CHECK_START leads to the health
   * check and DECISION_HEALTH_CHECK_SKIP to the migration chain.
   */
  @Bean
  public JobExecutionDecider healthCheckDecider() {
    return new HealthCheckJobDecider();
  }

  /**
   * ThreadPoolTaskScheduler with its default settings, which means a pool of one thread.
   */
  @Bean
  public TaskScheduler taskScheduler() {
    return new ThreadPoolTaskScheduler();
  }

  /**
   * Declares the runner that launches the registered jobs at startup, using the migrator's own
   * subclass.
   */
  @Bean
  public JobLauncherApplicationRunner jobLauncherApplicationRunner(
      JobLauncher jobLauncher,
      JobExplorer jobExplorer,
      JobRepository jobRepository,
      BatchProperties properties)
  {
    MigratorJobLauncherApplicationRunner runner = new MigratorJobLauncherApplicationRunner(jobLauncher, jobExplorer,
        jobRepository);
    String jobNames = properties.getJob().getNames();
    // Job names are applied only when the batch job-names property has text. Otherwise they stay
    // unset and the runner keeps its own default selection.
    if (StringUtils.hasText(jobNames)) {
      runner.setJobNames(jobNames);
    }
    return runner;
  }

  @Autowired
  public void setJobBuilderFactory(JobBuilderFactory jobBuilderFactory) {
    this.jobBuilderFactory = jobBuilderFactory;
  }

  @Autowired
  public void setStepBuilderFactory(StepBuilderFactory stepBuilderFactory) {
    this.stepBuilderFactory = stepBuilderFactory;
  }

  @Autowired
  public void setReaderConfig(ReaderConfig readerConfig) {
    this.readerConfig = readerConfig;
  }

  /**
   * required = false leaves processorConfig null when no ProcessorConfig bean exists.
   * processConfigStep, processRepositoryStep, processComponentStep and the two migrateConfig steps
   * call it, so it must be present whenever those steps are registered.
   */
  @Autowired(required = false)
  public void setProcessorConfig(ProcessorConfig processorConfig) {
    this.processorConfig = processorConfig;
  }

  @Autowired
  public void setWriterConfig(WriterConfig writerConfig) {
    this.writerConfig = writerConfig;
  }


}
