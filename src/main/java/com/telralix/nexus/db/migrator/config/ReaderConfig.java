/*
 * Builds the readers for two kinds of source. A tasklet parses the exported config and security
 * JSON files into one RecordItem list and stores it, with its size, in the job execution context
 * for later steps. Record readers for content repositories and components parse JSON with the same
 * lenient ObjectMapper bean. Two SQL readers walk fixed table lists in a source database, one for
 * configuration and one for content per supported format. The source DataSource is injected
 * optionally, so without a sourceDataSource bean the SQL readers are built with null.
 */
package com.telralix.nexus.db.migrator.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.AnonymousConfigurationEntity;
import com.telralix.nexus.db.migrator.entity.ApiKeyEntity;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.entity.AzureDeletedBlobEntity;
import com.telralix.nexus.db.migrator.entity.BlobStoreEntity;
import com.telralix.nexus.db.migrator.entity.CapabilityEntity;
import com.telralix.nexus.db.migrator.entity.ChangeBlobstoreEntity;
import com.telralix.nexus.db.migrator.entity.CleanupPolicyEntity;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.entity.ComponentTagEntity;
import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.entity.DeploymentIdEntity;
import com.telralix.nexus.db.migrator.entity.DockerForeignLayerEntity;
import com.telralix.nexus.db.migrator.entity.EmailEntity;
import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.entity.FirewallIgnorePatternEntity;
import com.telralix.nexus.db.migrator.entity.HealthCheckConfigEntity;
import com.telralix.nexus.db.migrator.entity.HttpClientEntity;
import com.telralix.nexus.db.migrator.entity.KeyStoreDataEntity;
import com.telralix.nexus.db.migrator.entity.LdapConfigurationEntity;
import com.telralix.nexus.db.migrator.entity.MavenComponentEntity;
import com.telralix.nexus.db.migrator.entity.PrivilegeEntity;
import com.telralix.nexus.db.migrator.entity.QuartzCalendarEntity;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.entity.RealmEntity;
import com.telralix.nexus.db.migrator.entity.ReplicationConnectionEntity;
import com.telralix.nexus.db.migrator.entity.RepositoryEntity;
import com.telralix.nexus.db.migrator.entity.RoleEntity;
import com.telralix.nexus.db.migrator.entity.RoutingRuleEntity;
import com.telralix.nexus.db.migrator.entity.SamlConfigurationEntity;
import com.telralix.nexus.db.migrator.entity.SamlUserEntity;
import com.telralix.nexus.db.migrator.entity.ScriptEntity;
import com.telralix.nexus.db.migrator.entity.SelectorEntity;
import com.telralix.nexus.db.migrator.entity.TagEntity;
import com.telralix.nexus.db.migrator.entity.UserEntity;
import com.telralix.nexus.db.migrator.entity.UserRoleMappingEntity;
import com.telralix.nexus.db.migrator.entity.UserTokenEntity;
import com.telralix.nexus.db.migrator.item.record.RecordItem;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;
import com.telralix.nexus.db.migrator.reader.ComponentItemReader;
import com.telralix.nexus.db.migrator.reader.ContentRepositoryItemReader;
import com.telralix.nexus.db.migrator.reader.RecordItemReader;
import com.telralix.nexus.db.migrator.reader.SqlItemReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>{@link Bean} configuration for the readers of the exported Orient files and of a source SQL database.</p>
 */
@Configuration
public class ReaderConfig
{
  /**
   * Format name whose component table maps to MavenComponentEntity in sqlComponentReader; every
   * other format uses ComponentEntity.
   */
  private static final String MAVEN2 = "maven2";

  /**
   * Stays null unless a sourceDataSource bean exists; it is filled by the optional setter.
   */
  private DataSource sourceDataSource;

  @Bean
  public ObjectMapper objectMapper() {
    // Unknown JSON properties are skipped instead of failing the read, so export fields with no
    // matching Java property are ignored. Calls to objectMapper() from other methods of this
    // configuration return this same bean.
    return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Reads the config and security files into the job context's records; the model versions come first, so that
   * they are checked before anything is written.
   */
  @Bean
  public Tasklet fileReader() {
    return (contribution, chunkContext) -> {
      // Uses the job's execution context, not the step's, so the records outlive this step and
      // later steps can see them.
      ExecutionContext executionContext = chunkContext.getStepContext().getStepExecution().getJobExecution()
          .getExecutionContext();
      List<RecordItem> records = new ArrayList<>();
      // Config records are appended first, then security records; both file paths must already be
      // in the job context, since getString throws on a missing key.
      readRecords(executionContext.getString(Constants.CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME), records);
      readRecords(executionContext.getString(Constants.CONTEXT_PARAMETER_SECURITY_FILE_PROPERTY_NAME), records);
      // The sort key is false for UpgradeModelVersionsRecord and true otherwise, and false sorts
      // first; List.sort is stable, so other records keep their file order. Example: [A, V, B]
      // becomes [V, A, B].
      records.sort(Comparator.comparing(record -> !(record instanceof UpgradeModelVersionsRecord)));
      executionContext.put(Constants.PROPAGATED_RECORDS_PROPERTY_NAME, records);
      // Stored next to the list as its size at this point, for example 0 when neither file holds
      // any records.
      executionContext.putInt(Constants.NUMBER_OF_RECORDS_TO_PROCESS, records.size());
      return RepeatStatus.FINISHED;
    };
  }

  @Bean
  public ItemReader<RecordItem> configReader() {
    return new RecordItemReader();
  }

  @Bean
  public ItemReader<RecordItem> contentRepositoryReader() {
    // The content-repository and component readers get the ObjectMapper bean, so they parse with
    // the same lenient settings as the file tasklet.
    return new ContentRepositoryItemReader(objectMapper());
  }

  @Bean
  public ItemReader<RecordItem> componentReader() {
    return new ComponentItemReader(objectMapper());
  }

  @Bean
  public ItemReader<Entity> sqlConfigReader() {
    // Tables are registered in the listed order. qrtz_job_details renames is_durable to durable to
    // fit the entity field. qrtz_triggers left-joins the simple and cron trigger tables on name
    // and group, so a trigger found in neither keeps null repeat and cron columns.
    return new SqlItemReader(sourceDataSource)
        .table("deployment_id", DeploymentIdEntity.class)
        .table("capability_storage_item", CapabilityEntity.class)
        .table("ldap_configuration", LdapConfigurationEntity.class)
        .table("saml_configuration", SamlConfigurationEntity.class)
        .table("saml_user", SamlUserEntity.class)
        .table("security_user", UserEntity.class)
        .table("routing_rule", RoutingRuleEntity.class)
        .table("repository", RepositoryEntity.class)
        .table("blob_store_configuration", BlobStoreEntity.class)
        .table("qrtz_job_details", "SELECT job_name, job_group, description, job_class_name, is_durable AS durable,"
            + " requests_recovery, job_data FROM qrtz_job_details", QuartzJobDetailEntity.class)
        .table("qrtz_triggers", "SELECT t.*, s.repeat_count, s.repeat_interval, s.times_triggered, c.cron_expression,"
            + " c.time_zone_id FROM qrtz_triggers t"
            + " LEFT JOIN qrtz_simple_triggers s ON s.trigger_name = t.trigger_name AND s.trigger_group = t.trigger_group"
            + " LEFT JOIN qrtz_cron_triggers c ON c.trigger_name = t.trigger_name AND c.trigger_group = t.trigger_group",
            QuartzTriggerEntity.class)
        .table("qrtz_calendars", QuartzCalendarEntity.class)
        .table("realm_configuration", RealmEntity.class)
        .table("role", RoleEntity.class)
        .table("user_role_mapping", UserRoleMappingEntity.class)
        .table("email_configuration", EmailEntity.class)
        .table("cleanup_policy", CleanupPolicyEntity.class)
        .table("firewall_ignore_patterns", FirewallIgnorePatternEntity.class)
        .table("privilege", PrivilegeEntity.class)
        .table("http_client_configuration", HttpClientEntity.class)
        .table("selector_selector", SelectorEntity.class)
        .table("script", ScriptEntity.class)
        .table("anonymous_configuration", AnonymousConfigurationEntity.class)
        .table("key_store_data", KeyStoreDataEntity.class)
        .table("api_key", ApiKeyEntity.class)
        .table("user_token", UserTokenEntity.class)
        .table("health_check_config", HealthCheckConfigEntity.class)
        .table("replication_connection", ReplicationConnectionEntity.class)
        .table("change_repo_blobstore", ChangeBlobstoreEntity.class);
  }

  @Bean
  public ItemReader<Entity> sqlComponentReader() {
    // One reader over every supported format: per format the content repository, component and
    // asset tables, then the shared tag table, then each format's component tags, then the docker
    // and azure tables.
    SqlItemReader reader = new SqlItemReader(sourceDataSource);
    // SUPPORTED_FORMAT_NAMES depends on dev mode, so npm and docker tables are added only in a dev
    // run.
    for (String format : Format.SUPPORTED_FORMAT_NAMES) {
      // Each query prepends the format name as a literal column so that rows carry the entities'
      // format field. For example, nuget gives SELECT 'nuget' AS format, * FROM
      // nuget_content_repository.
      String selectFormat = "SELECT '" + format + "' AS format, ";
      // Assets left-join their blob row on asset_blob_id, so an asset without a blob still
      // appears, with null blob columns.
      reader.table(format + "_content_repository", selectFormat + "* FROM " + format + "_content_repository",
              ContentRepositoryEntity.class)
          .table(format + "_component", selectFormat + "* FROM " + format + "_component",
              MAVEN2.equals(format) ? MavenComponentEntity.class : ComponentEntity.class)
          .table(format + "_asset", selectFormat + "a.*, b.blob_ref, b.blob_size, b.content_type, b.checksums,"
              + " b.blob_created, b.created_by, b.created_by_ip, b.added_to_repository FROM " + format + "_asset a"
              + " LEFT JOIN " + format + "_asset_blob b ON b.asset_blob_id = a.asset_blob_id", AssetEntity.class);
    }
    // tag is registered once, after every format's components and before the component tag tables
    // that carry tag ids.
    reader.table("tag", TagEntity.class);
    // Component tags get the same format literal column as the tables above.
    for (String format : Format.SUPPORTED_FORMAT_NAMES) {
      reader.table(format + "_component_tag", "SELECT '" + format + "' AS format, * FROM " + format + "_component_tag",
          ComponentTagEntity.class);
    }
    // These two tables are added whatever the formats are, so docker_foreign_layers is included
    // even in a non-dev run.
    return reader
        .table("docker_foreign_layers", DockerForeignLayerEntity.class)
        .table("azure_deleted_blobs", AzureDeletedBlobEntity.class);
  }

  /**
   * Appends to the caller's list instead of returning one, so both files build a single list. A
   * missing records key yields an empty path and the loop adds nothing.
   */
  private void readRecords(String filePath, List<RecordItem> records) throws IOException {
    JsonNode export = objectMapper().readTree(new File(filePath));
    for (JsonNode node : export.path(Constants.PROPAGATED_RECORDS_PROPERTY_NAME)) {
      // Null results from treeToValue are dropped, so the list never holds null.
      RecordItem record = objectMapper().treeToValue(node, RecordItem.class);
      if (record != null) {
        records.add(record);
      }
    }
  }

  /**
   * required = false lets the context start without a sourceDataSource bean, which
   * DataSourceConfig defines only for h2_to_postgres and postgres_to_h2. The field then stays
   * null.
   */
  @Autowired(required = false)
  public void setSourceDataSource(@Qualifier("sourceDataSource") DataSource sourceDataSource) {
    this.sourceDataSource = sourceDataSource;
  }
}
