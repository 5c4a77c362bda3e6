/*
 * Holds the shared keys, names and fixed values that the migration jobs and steps look up, so that
 * code writing a job or context parameter and code reading it agree on one string. Apart from
 * plain constants, it offers one predicate, isPostgresMigration, which classifies a migration type
 * string. Some values are computed once when the class loads: the supported model versions record,
 * the separators read from system properties, and an unmodifiable set of required directory names
 * built from DatabaseName.
 */
package com.telralix.nexus.db.migrator.config;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Constants {

  /**
   * The private constructor blocks instantiation, since every member is static.
   */
  private Constants() {}

  public static final char SLASH = '/';

  public static final String INFO_DELIMITER = "------------------------------------------------------------";

  /**
   * Job parameter that specifies if the health check should be run.
   */
  public static final String JOB_PARAMETER_HEALTH_CHECK = "healthcheck";

  /**
   * Job parameter that specifies from which and to what database migration will be done. Can be 'h2', 'postgres',
   * 'h2_to_postgres' or 'postgres_to_h2'.
   */
  public static final String JOB_PARAMETER_MIGRATION_TYPE = "migration_type";

  /**
   * Job parameter that specifies postgres database.
   */
  public static final String JOB_PARAM_POSTGRES_URL = "db_url";

  /**
   * Job parameter that specifies if json data should be saved locally
   */
  public static final String SAVE_MIGRATION_FILES = "save_migration_files";

  /**
   * Job parameter that specifies json data folder
   */
  public static final String MIGRATION_FILES_FOLDER = "migration_folder";

  /**
   * Job parameter that specifies if content migration should be applied
   */
  public static final String JOB_PARAMETER_CONTENT_MIGRATION = "content_migration";

  /**
   * Job parameter that specifies if database engine should shutdown and compact itself.
   */
  public static final String JOB_PARAMETER_SHUTDOWN_COMPACT = "shutdown_compact";

  /**
   * Job parameter that specifies if the migration should be forced.
   */
  public static final String JOB_PARAMETER_FORCE = "force";

  /**
   * Context parameter names for the temporary folder and the exported files.
   */
  public static final String CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME = "temp_folder_path";
  /**
   * Context keys under which the paths of the exported config, security and component files are
   * kept, next to the temp folder key above.
   */
  public static final String CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME = "file_export_config";
  public static final String CONTEXT_PARAMETER_SECURITY_FILE_PROPERTY_NAME = "file_export_security";
  public static final String CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME = "file_export_component";

  /**
   * Accepted values of the migration_type job parameter; the first two carry no source prefix, and
   * the parameter's comment lists them as plain 'h2' and 'postgres'.
   */
  public static final String ORIENT_TO_H2_MIGRATION_TYPE = "h2";
  public static final String ORIENT_TO_POSTGRES_MIGRATION_TYPE = "postgres";
  public static final String H2_TO_POSTGRES_MIGRATION_TYPE = "h2_to_postgres";
  public static final String POSTGRES_TO_H2_MIGRATION_TYPE = "postgres_to_h2";

  /**
   * Returns true when Postgres is on either side, so "postgres", "h2_to_postgres" and
   * "postgres_to_h2" match. Because equals is called on the constants, "h2", any other string and
   * null all give false without throwing.
   */
  public static boolean isPostgresMigration(String migrationType) {
    return ORIENT_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType)
        || H2_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType)
        || POSTGRES_TO_H2_MIGRATION_TYPE.equals(migrationType);
  }

  /**
   * Arrays.asList gives a fixed-size list with the four types in declared order: add or remove
   * throws UnsupportedOperationException, but set would still change an element.
   */
  public static final List<String> SUPPORTED_MIGRATION_TYPES =
      Arrays.asList(ORIENT_TO_H2_MIGRATION_TYPE, ORIENT_TO_POSTGRES_MIGRATION_TYPE, H2_TO_POSTGRES_MIGRATION_TYPE, POSTGRES_TO_H2_MIGRATION_TYPE);

  /**
   * These parameters are propagated from step to step.
   */
  public static final String PROPAGATED_RECORDS_PROPERTY_NAME = "records";

  /**
   * These parameters are used to store statistic of processed record by step.
   */
  public static final String NUMBER_OF_RECORDS_TO_PROCESS = "records_number_to_process";
  public static final String NUMBER_OF_SKIPPED_RECORDS = "records_number_skipped";
  public static final String NUMBER_OF_MIGRATED_RECORDS = "records_number_migrated";
  public static final String NUMBER_OF_FILTERED_RECORDS = "records_number_filtered";
  /**
   * Counters for duplicates and errors, stored under their own keys next to the record counts
   * above.
   */
  public static final String NUMBER_OF_COMPONENT_DUPLICATES = "number_component_duplicates";
  public static final String NUMBER_OF_ASSETS_DUPLICATES = "number_asset_duplicates";
  public static final String NUMBER_OF_BROWSE_NODES_DUPLICATES = "number_browse_nodes_duplicates";
  public static final String NUMBER_OF_STORAGE_ERRORS = "number_storage_errors";
  public static final String NUMBER_OF_CLUSTER_CONSISTENCY_ERRORS = "number_cluster_consistency_errors";
  public static final String DB_INTEGRITY_IS_HEALTH = "db_integrity_health";

  /**
   * Step name definitions.
   */
  public static final String EXPORT_JSON_FILES_STEP_NAME = "exportFilesStep";
  public static final String READ_FILE_STEP_NAME = "readFileStep";
  public static final String PROCESS_CONFIG_STEP_NAME = "processConfigStep";
  public static final String INIT_DATABASE_STEP_NAME = "initDatabaseStep";
  public static final String FINAL_DATABASE_STEP_NAME = "finalDatabaseStep";
  public static final String PROCESS_COMPONENT_STEP_NAME = "processComponentStep";
  public static final String PROCESS_REPOSITORY_STEP_NAME = "processRepositoryStep";
  /**
   * Step names for the two directions between H2 and Postgres, one config step and one component
   * step for each.
   */
  public static final String MIGRATE_CONFIG_FROM_H2_TO_POSTGRES_STEP_NAME = "migrateConfigFromH2ToPostgresStep";
  public static final String MIGRATE_COMPONENT_FROM_H2_TO_POSTGRES_STEP_NAME = "migrateComponentFromH2ToPostgresStep";
  public static final String MIGRATE_CONFIG_FROM_POSTGRES_TO_H2_STEP_NAME = "migrateConfigFromPostgresToH2Step";
  public static final String MIGRATE_COMPONENT_FROM_POSTGRES_TO_H2_STEP_NAME = "migrateComponentFromPostgresToH2Step";
  public static final String CREATE_REBUILD_REPOSITORY_TASKS_STEP_NAME = "createRebuildRepositoryTasksStep";
  public static final String START_HEALTH_CHECK_DECIDER_STEP_NAME = "startHealthCheckDeciderStep";
  /**
   * The constant's name and its value differ: HEALTH_CHECK_STEP_NAME holds "startHealthCheckStep",
   * so look steps up through the constant rather than a typed string.
   */
  public static final String HEALTH_CHECK_STEP_NAME = "startHealthCheckStep";

  /**
   * Job name definitions
   */
  public static final String MIGRATION_FROM_ORIENT_JOB_NAME = "migrationFromOrientJob";
  public static final String MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME = "migrationFromH2ToPostgresJob";
  public static final String MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME = "migrationFromPostgresToH2Job";

  /**
   * Job status definitions
   */
  public static final String JOB_STATUS_COMPLETED = "COMPLETED";
  public static final String JOB_STATUS_FAILED = "FAILED";

  /**
   * Decision constants
   */
  public static final String DECISION_HEALTH_CHECK_START = "DECISION_HEALTH_CHECK_START";
  public static final String DECISION_HEALTH_CHECK_SKIP = "DECISION_HEALTH_CHECK_SKIP";

  // Versions supported by this migration tool.
  public static final UpgradeModelVersionsRecord SUPPORTED_MODEL_VERSIONS = UpgradeModelVersionsRecord.builder()
      .configVersion("1.10")
      .securityVersion("1.3")
      .componentVersion("1.16")
      .healthCheckVersion("1.1")
      .userTokenVersion("1.2")
      .tagsVersion("1.1")
      .build();

  /**
   * Both are read once at class load from the JVM's system properties, for example "/" and "\n" on
   * Linux, or "\" and "\r\n" on Windows.
   */
  public static final String SEPARATOR = System.getProperty("file.separator");
  public static final String NEW_LINE = System.getProperty("line.separator");
  public static final String TEMP_FOLDER_PREFIX = "export_json-";
  public static final String DEFAULT_USERNAME_PASS = "admin";
  /**
   * The threshold is kept in gigabytes as an int. Converting it to bytes needs long arithmetic,
   * because 10 * 1024^3 = 10737418240 is larger than Integer.MAX_VALUE.
   */
  public static final int MIN_AVAILABLE_MEMORY_GB = 10;

  public static final String MISSING_TABLES = "missingTables";
  /**
   * Immutable and empty, so contains returns false for every realm and any attempt to add throws.
   */
  public static final Set<String> REALMS_TO_SKIP = ImmutableSet.of();

  /**
   * The names come from DatabaseName's toString, so renaming those constants or overriding
   * toString changes the directory names that are expected.
   */
  public static final String ORIENT_COMPONENT_DIRECTORY_NAME = DatabaseName.COMPONENT.toString();
  public static final String ORIENT_CONFIG_DIRECTORY_NAME = DatabaseName.CONFIG.toString();
  public static final String ORIENT_SECURITY_DIRECTORY_NAME = DatabaseName.SECURITY.toString();

  /**
   * A HashSet wrapped as unmodifiable, so its iteration order is undefined. It holds three entries
   * only while the three names differ, because equal names would collapse into one.
   */
  public static final Set<String> ORIENT_REQUIRED_DIRECTORIES =
      Collections.unmodifiableSet(Sets.newHashSet(ORIENT_COMPONENT_DIRECTORY_NAME,
          ORIENT_CONFIG_DIRECTORY_NAME, ORIENT_SECURITY_DIRECTORY_NAME));
}
