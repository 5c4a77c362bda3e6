/*
 * Builds the Spring Batch item writers that insert migrated records into the destination database,
 * and routes each record to the right writer by its class. There are two composite writers: one
 * for configuration records and one for content records. Each passes every chunk to a
 * SubclassClassifier, whose lookup table is itself a bean mapping an Entity subclass to a writer.
 * The simple writers are JdbcBatchItemWriters made by buildWriter from an insert script named in
 * AbstractInsertScripts and run against the injected destination DataSource. The content writers
 * exist only when the content-migration property is present and not "false". Both injected fields
 * must be set before any writer bean method runs, because every JDBC writer reads them.
 */
package com.telralix.nexus.db.migrator.config;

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
import com.telralix.nexus.db.migrator.entity.TagFromOrientEntity;
import com.telralix.nexus.db.migrator.entity.UserEntity;
import com.telralix.nexus.db.migrator.entity.UserRoleMappingEntity;
import com.telralix.nexus.db.migrator.entity.UserTokenEntity;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;
import com.telralix.nexus.db.migrator.property.AbstractInsertScripts;
import com.telralix.nexus.db.migrator.utils.SqlUtils;
import com.telralix.nexus.db.migrator.writer.AssetAndAssetBlobWriter;
import com.telralix.nexus.db.migrator.writer.ComponentTagWriter;
import com.telralix.nexus.db.migrator.writer.ComponentWriter;
import com.telralix.nexus.db.migrator.writer.CompositeQuartzTriggerWriter;
import com.telralix.nexus.db.migrator.writer.ContentRepositoryWriter;
import com.telralix.nexus.db.migrator.writer.TagFromOrientWriter;
import com.telralix.nexus.db.migrator.writer.WriterSkipPolicy;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.BeanPropertyItemSqlParameterSourceProvider;
import org.springframework.batch.item.database.JdbcBatchItemWriter;
import org.springframework.batch.item.database.builder.JdbcBatchItemWriterBuilder;
import org.springframework.batch.item.support.builder.ClassifierCompositeItemWriterBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.classify.SubclassClassifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>{@link Bean} configuration for basic Item Writers used for the destination DB.</p>
 */
@Configuration
public class WriterConfig
{
  /**
   * Destination DataSource set by the qualified setter below; buildWriter hands it to every JDBC
   * writer, so it must be injected before the first writer bean is created.
   */
  private DataSource dataSource;

  /**
   * Supplies the script reference for each writer; each bean asks for one script through its own
   * getter and passes it to SqlUtils.readSqlFromFile.
   */
  private AbstractInsertScripts insertScriptProperties;

  /**
   * Composite classifier item writer.
   *
   * @return ItemWriter
   */
  @Bean
  public ItemWriter<Entity> configWriter() {
    // SubclassClassifier matches an item's class against the map keys. For a class that is not a
    // key it falls back to the nearest mapped superclass or interface. A new Entity subtype
    // therefore needs its own entry unless its parent's writer suits it.
    SubclassClassifier<Entity, ItemWriter<? super Entity>> classifier =
        new SubclassClassifier<>();
    // Because @Configuration bean methods are proxied, this call returns the container's singleton
    // map rather than building a second one.
    classifier.setTypeMap(configWriterTypeMap());

    // The composite splits each chunk by the classifier's result and gives each writer only its
    // own items. For example, three UserEntity and two RoleEntity items become one userWriter call
    // with three items and one roleWriter call with two.
    return new ClassifierCompositeItemWriterBuilder<Entity>()
        .classifier(classifier)
        .build();
  }

  /**
   * Composite classifier item writer for content repository.
   *
   * @return ItemWriter for content repository
   */
  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> componentWriter() {
    SubclassClassifier<Entity, ItemWriter<? super Entity>> classifier =
        new SubclassClassifier<>();
    // Same routing as configWriter, but over the content map, which exists only under the same
    // content-migration property as this bean.
    classifier.setTypeMap(componentWriterTypeMap());

    return new ClassifierCompositeItemWriterBuilder<Entity>()
        .classifier(classifier)
        .build();
  }

  /**
   * <p>Configure configWriterTypeMap{@link Entity} to {@link ItemWriter}.</p>
   *
   * @return classifier
   */
  @Bean
  public Map<Class<? extends Entity>, ItemWriter<? super Entity>> configWriterTypeMap() {
    // A HashMap is enough because the classifier looks up by key, so insertion order means
    // nothing. Each writer call below returns the container's singleton, not a fresh writer.
    Map<Class<? extends Entity>, ItemWriter<? super Entity>> configWriterTypeMap = new HashMap<>();
    configWriterTypeMap.put(DeploymentIdEntity.class, deploymentIdWriter());
    configWriterTypeMap.put(CapabilityEntity.class, capabilityWriter());
    configWriterTypeMap.put(LdapConfigurationEntity.class, ldapConfigurationWriter());
    configWriterTypeMap.put(SamlConfigurationEntity.class,samlConfigurationWriter());
    configWriterTypeMap.put(SamlUserEntity.class,samlUserWriter());
    configWriterTypeMap.put(UserEntity.class, userWriter());
    configWriterTypeMap.put(RoutingRuleEntity.class, routingRuleWriter());
    configWriterTypeMap.put(RepositoryEntity.class, repositoryWriter());
    configWriterTypeMap.put(BlobStoreEntity.class, blobStoreWriter());
    configWriterTypeMap.put(QuartzJobDetailEntity.class, quartzJobDetailWriter());
    // Trigger records go to a composite of three JDBC writers instead of a single insert script.
    configWriterTypeMap.put(QuartzTriggerEntity.class, compositeQuartzTriggerWriter());
    configWriterTypeMap.put(QuartzCalendarEntity.class, quartzCalendarWriter());
    configWriterTypeMap.put(RealmEntity.class, realmWriter());
    configWriterTypeMap.put(RoleEntity.class, roleWriter());
    configWriterTypeMap.put(UserRoleMappingEntity.class, userRoleMappingWriter());
    configWriterTypeMap.put(EmailEntity.class, emailWriter());
    configWriterTypeMap.put(CleanupPolicyEntity.class, cleanupPolicyWriter());
    configWriterTypeMap.put(FirewallIgnorePatternEntity.class, firewallIgnorePatternWriter());
    configWriterTypeMap.put(PrivilegeEntity.class, privilegeWriter());
    configWriterTypeMap.put(HttpClientEntity.class, httpClientWriter());
    configWriterTypeMap.put(SelectorEntity.class, selectorWriter());
    configWriterTypeMap.put(ScriptEntity.class, scriptWriter());
    configWriterTypeMap.put(AnonymousConfigurationEntity.class, anonymousConfigurationWriter());
    configWriterTypeMap.put(KeyStoreDataEntity.class, keyStoreDataWriter());
    configWriterTypeMap.put(ApiKeyEntity.class, apiKeyWriter());
    configWriterTypeMap.put(UserTokenEntity.class, userTokenWriter());
    configWriterTypeMap.put(HealthCheckConfigEntity.class, healthCheckConfigWriter());
    // Records of this type are accepted and discarded: the mapped writer runs no SQL for them.
    configWriterTypeMap.put(UpgradeModelVersionsRecord.class, noopItemWriter());
    configWriterTypeMap.put(ReplicationConnectionEntity.class, replicationConnectionWriter());
    configWriterTypeMap.put(ChangeBlobstoreEntity.class, changeBlobstoreWriter());
    return configWriterTypeMap;
  }

  /**
   * <p>Configure configWriterTypeMap for content repository{@link Entity} to {@link ItemWriter}.</p>
   *
   * @return classifier
   */
  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public Map<Class<? extends Entity>, ItemWriter<? super Entity>> componentWriterTypeMap() {
    // Six entries are writer classes built around a JDBC writer plus SQL text. The docker foreign
    // layer, Azure deleted blob and tag entries go straight to a JDBC writer.
    Map<Class<? extends Entity>, ItemWriter<? super Entity>> componentWriterTypeMap = new HashMap<>();
    componentWriterTypeMap.put(ContentRepositoryEntity.class, contentRepositoryWriter());
    componentWriterTypeMap.put(ComponentEntity.class, componentItemWriter());
    // Maven components get their own writer object but share the componentJdbcWriter singleton
    // with componentItemWriter. Only the SQL text passed with it differs: the Maven2 component
    // script instead of the component script.
    componentWriterTypeMap.put(MavenComponentEntity.class, mavenComponentItemWriter());
    componentWriterTypeMap.put(AssetEntity.class, assetAndAssetBlobWriter());
    componentWriterTypeMap.put(DockerForeignLayerEntity.class, dockerForeignLayerWriter());
    componentWriterTypeMap.put(AzureDeletedBlobEntity.class, azureDeletedBlobWriter());
    componentWriterTypeMap.put(TagEntity.class, tagWriter());
    // tagFromOrientWriter is built from the same tagWriter and componentTagWriter singletons that
    // serve TagEntity and ComponentTagEntity directly.
    componentWriterTypeMap.put(TagFromOrientEntity.class, tagFromOrientWriter());
    componentWriterTypeMap.put(ComponentTagEntity.class, componentTagWriter());

    return componentWriterTypeMap;
  }

  /**
   * Each plain writer bean like this one reads its script once, when the singleton is created, and
   * then reuses that SQL for every chunk it writes.
   */
  @Bean
  public ItemWriter<Entity> deploymentIdWriter() {
    return buildWriter(insertScriptProperties.getDeploymentId());
  }

  @Bean
  public ItemWriter<Entity> capabilityWriter() {
    return buildWriter(insertScriptProperties.getCapability());
  }

  @Bean
  public ItemWriter<Entity> ldapConfigurationWriter() {
    return buildWriter(insertScriptProperties.getLdapConfiguration());
  }

  @Bean
  public ItemWriter<Entity> routingRuleWriter() {
    return buildWriter(insertScriptProperties.getRoutingRule());
  }

  @Bean
  public ItemWriter<Entity> userWriter() {
    return buildWriter(insertScriptProperties.getUser());
  }

  @Bean
  public ItemWriter<Entity> replicationConnectionWriter() {
    return buildWriter(insertScriptProperties.getReplicationConnection());
  }

  @Bean
  public ItemWriter<Entity> changeBlobstoreWriter() {
    return buildWriter(insertScriptProperties.getChangeBlobstore());
  }

  @Bean
  public ItemWriter<Entity> repositoryWriter() {
    return buildWriter(insertScriptProperties.getRepository());
  }

  @Bean
  public ItemWriter<Entity> blobStoreWriter() {
    return buildWriter(insertScriptProperties.getBlobStore());
  }

  @Bean
  public ItemWriter<Entity> quartzJobDetailWriter() {
    return buildWriter(insertScriptProperties.getQuartzJobDetail());
  }

  @Bean
  public ItemWriter<Entity> quartzCalendarWriter() {
    return buildWriter(insertScriptProperties.getQuartzCalendar());
  }

  /**
   * The constructor takes the base, simple and cron trigger writers by position. All three are
   * ItemWriter<Entity>, so swapping two arguments would still compile.
   */
  @Bean
  public ItemWriter<Entity> compositeQuartzTriggerWriter() {
    return new CompositeQuartzTriggerWriter(
        quartzTriggerWriter(),
        quartzSimpleTriggerWriter(),
        quartzCronTriggerWriter()
    );
  }

  /**
   * Base trigger writer; besides being a bean of its own, it is the first writer passed into
   * compositeQuartzTriggerWriter.
   */
  @Bean
  public ItemWriter<Entity> quartzTriggerWriter() {
    return buildWriter(insertScriptProperties.getQuartzTrigger());
  }

  @Bean
  public ItemWriter<Entity> quartzSimpleTriggerWriter() {
    return buildWriter(insertScriptProperties.getQuartzSimpleTrigger());
  }

  @Bean
  public ItemWriter<Entity> quartzCronTriggerWriter() {
    return buildWriter(insertScriptProperties.getQuartzCronTrigger());
  }

  @Bean
  public ItemWriter<Entity> realmWriter() {
    return buildWriter(insertScriptProperties.getRealm());
  }

  @Bean
  public ItemWriter<Entity> roleWriter() {
    return buildWriter(insertScriptProperties.getRole());
  }

  @Bean
  public ItemWriter<Entity> userRoleMappingWriter() {
    return buildWriter(insertScriptProperties.getUserRoleMapping());
  }

  @Bean
  public ItemWriter<Entity> emailWriter() {
    return buildWriter(insertScriptProperties.getEmail());
  }

  @Bean
  public ItemWriter<Entity> cleanupPolicyWriter() {
    return buildWriter(insertScriptProperties.getCleanupPolicy());
  }

  @Bean
  public ItemWriter<Entity> firewallIgnorePatternWriter() {
    return buildWriter(insertScriptProperties.getFirewallIgnorePattern());
  }

  @Bean
  public ItemWriter<Entity> privilegeWriter() {
    return buildWriter(insertScriptProperties.getPrivilege());
  }

  @Bean
  public ItemWriter<Entity> httpClientWriter() {
    return buildWriter(insertScriptProperties.getHttpClient());
  }

  @Bean
  public ItemWriter<Entity> selectorWriter() {
    return buildWriter(insertScriptProperties.getSelector());
  }

  @Bean
  public ItemWriter<Entity> scriptWriter() {
    return buildWriter(insertScriptProperties.getScript());
  }

  @Bean
  public ItemWriter<Entity> anonymousConfigurationWriter() {
    return buildWriter(insertScriptProperties.getAnonymousConfiguration());
  }

  @Bean
  public ItemWriter<Entity> keyStoreDataWriter() {
    return buildWriter(insertScriptProperties.getKeyStoreData());
  }

  @Bean
  public ItemWriter<Entity> apiKeyWriter() {
    return buildWriter(insertScriptProperties.getApiKey());
  }

  @Bean
  public ItemWriter<Entity> userTokenWriter() {
    return buildWriter(insertScriptProperties.getUserToken());
  }

  @Bean
  public ItemWriter<Entity> healthCheckConfigWriter() {
    return buildWriter(insertScriptProperties.getHealthCheckConfig());
  }

  @Bean
  public ItemWriter<Entity> samlConfigurationWriter() {
    return buildWriter(insertScriptProperties.getSamlConfiguration());
  }

  @Bean
  public ItemWriter<Entity> samlUserWriter() {
    return buildWriter(insertScriptProperties.getSamlUser());
  }

  /**
   * The content-repository script is read twice: once inside contentRepositoryJdbcWriter and once
   * here, so the writer receives both the JDBC writer and the raw SQL text.
   */
  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> contentRepositoryWriter() {
    return new ContentRepositoryWriter(
        contentRepositoryJdbcWriter(),
        SqlUtils.readSqlFromFile(insertScriptProperties.getContentRepository()));
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> componentItemWriter() {
    return new ComponentWriter(
        componentJdbcWriter(),
        SqlUtils.readSqlFromFile(insertScriptProperties.getComponent()));
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> mavenComponentItemWriter() {
    // componentJdbcWriter() here returns the same singleton that componentItemWriter already
    // holds, so both component writers batch through one JDBC writer.
    return new ComponentWriter(
        componentJdbcWriter(),
        SqlUtils.readSqlFromFile(insertScriptProperties.getMaven2Component()));
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> assetAndAssetBlobWriter() {
    // Arguments go in the order asset writer, asset-blob writer, asset SQL, asset-blob SQL. The
    // two writers share a type, so the compiler cannot catch them being swapped.
    return new AssetAndAssetBlobWriter(
        assetWriter(),
        assetBlobWriter(),
        SqlUtils.readSqlFromFile(insertScriptProperties.getAsset()),
        SqlUtils.readSqlFromFile(insertScriptProperties.getAssetBlob()));
  }

  /**
   * Declared with the concrete JdbcBatchItemWriter type that buildWriter returns, and also exposed
   * as a bean of its own.
   */
  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> contentRepositoryJdbcWriter() {
    return buildWriter(insertScriptProperties.getContentRepository());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> componentJdbcWriter() {
    return buildWriter(insertScriptProperties.getComponent());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> componentTagWriter() {
    // componentTagJdbcWriter() and the SQL read here both come from the same component-tag script
    // reference.
    return new ComponentTagWriter(componentTagJdbcWriter(),
        SqlUtils.readSqlFromFile(insertScriptProperties.getComponentTag())
    );
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> assetWriter() {
    return buildWriter(insertScriptProperties.getAsset());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> assetBlobWriter() {
    return buildWriter(insertScriptProperties.getAssetBlob());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> componentTagJdbcWriter() {
    return buildWriter(insertScriptProperties.getComponentTag());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> dockerForeignLayerWriter() {
    return buildWriter(insertScriptProperties.getDockerForeignLayers());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> azureDeletedBlobWriter() {
    return buildWriter(insertScriptProperties.getAzureDeletedBlobs());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public JdbcBatchItemWriter<Entity> tagWriter() {
    return buildWriter(insertScriptProperties.getTag());
  }

  @Bean
  @ConditionalOnProperty(name = Constants.JOB_PARAMETER_CONTENT_MIGRATION)
  public ItemWriter<Entity> tagFromOrientWriter() {
    // Both arguments resolve to container singletons, so this writer's inserts run through the
    // same JDBC writers and scripts as directly mapped TagEntity and ComponentTagEntity items.
    return new TagFromOrientWriter(tagWriter(), componentTagWriter());
  }

  /**
   * One shared provider binds each named parameter in an insert script to the item's bean property
   * of the same name, e.g. :name to getName(). buildWriter calls this method, and the proxy
   * returns the same instance every time.
   */
  @Bean
  public BeanPropertyItemSqlParameterSourceProvider<Entity> itemSqlParameterSourceProvider() {
    return new BeanPropertyItemSqlParameterSourceProvider<>();
  }

  @Bean
  public WriterSkipPolicy writerSkipPolicy() {
    return new WriterSkipPolicy();
  }

  /**
   * The qualifier picks the DataSource bean named destinationDataSource, so other DataSource beans
   * in the context are never chosen for these writers.
   */
  @Autowired
  @Qualifier("destinationDataSource")
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  @Autowired
  public void setInsertScriptProperties(final AbstractInsertScripts insertScriptProperties) {
    // Like the DataSource, this must be set before any writer bean runs, because every writer
    // method reads it.
    this.insertScriptProperties = insertScriptProperties;
  }

  private JdbcBatchItemWriter<Entity> buildWriter(final String insertScript) {
    return new JdbcBatchItemWriterBuilder<Entity>()
        .itemSqlParameterSourceProvider(itemSqlParameterSourceProvider())
        .sql(SqlUtils.readSqlFromFile(insertScript))
        .dataSource(dataSource)
        .build();
  }

  /**
   * <p>This writer could be used as a placeholder</p>
   *
   * @return Void ItemWriter
   */
  @Bean
  public ItemWriter<Entity> noopItemWriter() {
    // ItemWriter has a single abstract method, so this lambda is a complete writer whose write
    // step ignores the chunk it receives.
    return items -> {
    };
  }
}
