/*
 * Holds what the schema tasklets share: the script locations, the destination data source with a
 * JdbcTemplate over it, and a postgres flag. All three are set through setter injection before
 * execute runs. Subclasses call runScript with a classpath path, and jobParameter to read a job
 * parameter of the running step by name.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.config.DataSourceConfig;
import com.telralix.nexus.db.migrator.property.SchemaScriptProperties;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.SqlUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Base of the tasklets that run schema scripts on the target database.
 */
public abstract class SqlScriptTasklet implements Tasklet {

  protected SchemaScriptProperties scripts;

  protected DataSource dataSource;

  protected boolean postgres;

  private JdbcTemplate jdbcTemplate;

  /**
   * Runs the script with '${format}' replaced by the format and '${json}' by the target database's json type.
   */
  protected void runScript(String classpathPath, String format) {
    // '${json}' is replaced first, then '${format}' only when a format is given; with a null
    // format, any '${format}' stays in the SQL. For example, format "maven2" turns
    // "${format}_component" into "maven2_component", and on PostgreSQL "${json}" becomes "JSONB".
    String sql = SqlUtils.readSqlFromFile(classpathPath).replace("${json}", postgres ? "JSONB" : "VARCHAR");
    ByteArrayResource script = new ByteArrayResource(
        (format == null ? sql : sql.replace("${format}", format)).getBytes(StandardCharsets.UTF_8));
    // The callback runs on a connection that the JdbcTemplate obtains from the destination data
    // source and releases afterwards. ScriptUtils splits the script into statements and runs them
    // in order, throwing on the first one that fails.
    jdbcTemplate.execute((ConnectionCallback<Void>) connection -> {
      ScriptUtils.executeSqlScript(connection, script);
      return null;
    });
  }

  protected static String jobParameter(ChunkContext chunkContext, String name) {
    Map<String, JobParameter> parameters =
        ConvertUtils.convertJobParametersToMap(chunkContext.getStepContext().getStepExecution().getJobParameters());
    // Returns the parameter's string form, or null when it is absent. The subclasses pass the
    // result to Boolean.parseBoolean, which treats null as false.
    return parameters.containsKey(name) ? parameters.get(name).toString() : null;
  }

  /**
   * Without a migration_type property the expression injects null, and isPostgresTarget decides
   * from that.
   */
  @Value("${migration_type:#{null}}")
  public void setMigrationType(String migrationType) {
    this.postgres = DataSourceConfig.isPostgresTarget(migrationType);
  }

  @Autowired
  public void setScripts(SchemaScriptProperties scripts) {
    this.scripts = scripts;
  }

  @Autowired
  public void setDataSource(@Qualifier("destinationDataSource") DataSource dataSource) {
    this.dataSource = dataSource;
    // runScript depends on this template, so setDataSource must run before any script does.
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }
}
