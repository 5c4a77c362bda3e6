/*
 * Checks the target before the job starts. A PostgreSQL migration must carry a database URL.
 * Unless 'force' parses as true, the target must also hold no migrated data. For a PostgreSQL
 * target this is judged by an information_schema query; otherwise by whether the H2 file exists.
 * The data source and path qualifier come through setter injection and must be set before validate
 * runs.
 */
package com.telralix.nexus.db.migrator.validator;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.DataSourceConfig;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A PostgreSQL migration needs 'db_url'; a target that already holds the migrator's tables is refused unless
 * 'force' is true.
 */
public class TargetDatabaseValidator implements JobParametersValidator {

  /**
   * Counts tables named 'repository' in the connection's current schema. A single such table is
   * taken as a sign that the migrator has already written there.
   */
  private static final String COUNT_MIGRATOR_TABLES =
      "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = current_schema() AND table_name = 'repository'";

  private DataSource dataSource;

  private PathQualifier pathQualifier;

  @Override
  public void validate(JobParameters jobParameters) throws JobParametersInvalidException {
    Map<String, JobParameter> parameters = ConvertUtils.convertJobParametersToMap(jobParameters);
    // A missing parameter becomes the text "null" here, which goes on through the checks below
    // instead of throwing.
    String migrationType = String.valueOf(parameters.get(Constants.JOB_PARAMETER_MIGRATION_TYPE));
    if (Constants.isPostgresMigration(migrationType) && parameters.get(Constants.JOB_PARAM_POSTGRES_URL) == null) {
      throw new JobParametersInvalidException("A PostgreSQL migration needs the database URL: "
          + "--db_url=jdbc:postgresql://<host>:<port>/<database>?user=<user>&password=<password>");
    }
    JobParameter force = parameters.get(Constants.JOB_PARAMETER_FORCE);
    // The URL check above still runs with force. Force skips only the existing-data check, and
    // with it any database access.
    if (force != null && Boolean.parseBoolean(force.toString())) {
      return;
    }
    // For H2 the file is looked up in the folder that PathQualifier gives, which is the working
    // directory when no folder was named.
    boolean targetHasTables = DataSourceConfig.isPostgresTarget(migrationType)
        ? new JdbcTemplate(dataSource).queryForObject(COUNT_MIGRATOR_TABLES, Integer.class) > 0
        : Files.exists(Paths.get(pathQualifier.getOrientFolderPath(), DataSourceConfig.H2_DATABASE_FILE));
    if (targetHasTables) {
      throw new JobParametersInvalidException("The target database already holds migrated data. "
          + "Use --force=true to drop the migrator's tables and migrate again.");
    }
  }

  @Autowired
  public void setDataSource(@Qualifier("destinationDataSource") DataSource dataSource) {
    this.dataSource = dataSource;
  }

  @Autowired
  public void setPathQualifier(PathQualifier pathQualifier) {
    this.pathQualifier = pathQualifier;
  }
}
