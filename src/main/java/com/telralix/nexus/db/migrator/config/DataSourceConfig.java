package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.property.AbstractInsertScripts;
import com.telralix.nexus.db.migrator.property.H2InsertScripts;
import com.telralix.nexus.db.migrator.property.PostgresInsertScripts;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.nio.file.Paths;
import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.BatchConfigurer;
import org.springframework.batch.core.configuration.annotation.DefaultBatchConfigurer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The target database (H2 file 'nexus' in the Orient folder, or PostgreSQL at 'db_url') and, for a move between
 * H2 and PostgreSQL, the source database.
 */
@Configuration
public class DataSourceConfig
{
  public static final String H2_DATABASE_NAME = "nexus";

  public static final String H2_DATABASE_FILE = H2_DATABASE_NAME + ".mv.db";

  @Value("${migration_type:#{null}}")
  private String migrationType;

  @Value("${db_url:#{null}}")
  private String dbUrl;

  @Value("${orient.folder:#{null}}")
  private String orientFolderPath;

  /**
   * @return true when the migration writes into PostgreSQL
   */
  public static boolean isPostgresTarget(String migrationType) {
    return Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType)
        || Constants.H2_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType);
  }

  /**
   * Connects only when a statement runs, so that a job that writes nothing (the health check) creates no database.
   */
  @Bean
  @Primary
  public DataSource destinationDataSource() {
    LazyConnectionDataSourceProxy dataSource = new LazyConnectionDataSourceProxy();
    dataSource.setTargetDataSource(isPostgresTarget(migrationType) ? postgresDataSource() : h2DataSource());
    dataSource.setDefaultAutoCommit(true);
    dataSource.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    return dataSource;
  }

  @Bean
  @ConditionalOnExpression("'${migration_type:}' == 'h2_to_postgres' or '${migration_type:}' == 'postgres_to_h2'")
  public DataSource sourceDataSource() {
    return isPostgresTarget(migrationType) ? h2DataSource() : postgresDataSource();
  }

  /**
   * Spring Batch's own job repository is kept in memory, out of the target database; the steps write in
   * transactions of the target database.
   */
  @Bean
  public BatchConfigurer batchConfigurer() {
    PlatformTransactionManager transactionManager = new DataSourceTransactionManager(destinationDataSource());
    return new DefaultBatchConfigurer()
    {
      @Override
      public void setDataSource(DataSource dataSource) {
        // the job repository stays in memory
      }

      @Override
      public PlatformTransactionManager getTransactionManager() {
        return transactionManager;
      }
    };
  }

  @Bean
  public AbstractInsertScripts insertScripts() {
    return isPostgresTarget(migrationType) ? new PostgresInsertScripts() : new H2InsertScripts();
  }

  private DataSource h2DataSource() {
    String folder = new PathQualifier(orientFolderPath).getOrientFolderPath();
    return DataSourceBuilder.create()
        .url("jdbc:h2:" + Paths.get(folder, H2_DATABASE_NAME).toAbsolutePath())
        .username("sa")
        .password("")
        .build();
  }

  private DataSource postgresDataSource() {
    return DataSourceBuilder.create().driverClassName("org.postgresql.Driver").url(dbUrl).build();
  }
}
