/*
 * Builds the record-to-entity processor that the migration steps use. Each record class has its
 * own processor in a map, but component and asset records are routed by their format instead. A
 * ClassifierCompositeItemProcessor picks, for each record, the processor that handles it. The
 * object mapper, cipher handler, PBE cipher, password helper and schema version validator come in
 * through autowired setters and are shared by the processors built here. Two more beans pass
 * entities between H2 and PostgreSQL, each built from the content migration flag alone.
 */
package com.telralix.nexus.db.migrator.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.item.record.ApiKeyRecord;
import com.telralix.nexus.db.migrator.item.record.EmailRecord;
import com.telralix.nexus.db.migrator.item.record.HttpClientRecord;
import com.telralix.nexus.db.migrator.item.record.RecordItem;
import com.telralix.nexus.db.migrator.item.record.RepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.content.TagRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;
import com.telralix.nexus.db.migrator.processor.ApiKeyProcessor;
import com.telralix.nexus.db.migrator.processor.EmailProcessor;
import com.telralix.nexus.db.migrator.processor.HttpClientProcessor;
import com.telralix.nexus.db.migrator.processor.QuartzJobDetailProcessor;
import com.telralix.nexus.db.migrator.processor.QuartzTriggerProcessor;
import com.telralix.nexus.db.migrator.processor.RepositoryProcessor;
import com.telralix.nexus.db.migrator.processor.SqlQuartzProcessor;
import com.telralix.nexus.db.migrator.processor.content.AssetProcessor;
import com.telralix.nexus.db.migrator.processor.content.ComponentProcessor;
import com.telralix.nexus.db.migrator.processor.content.ContentRepositoryProcessor;
import com.telralix.nexus.db.migrator.processor.content.MavenComponentProcessor;
import com.telralix.nexus.db.migrator.processor.content.NugetAssetProcessor;
import com.telralix.nexus.db.migrator.processor.content.TagProcessor;
import com.telralix.nexus.db.migrator.utils.CipherHandler;

import java.util.HashMap;
import java.util.Map;

import org.sonatype.nexus.crypto.PbeCipherFactory;
import org.sonatype.nexus.security.PasswordHelper;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.batch.item.support.ClassifierCompositeItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * <p>{@link Bean} configuration for the processors: each record goes to the processor of its class (and format).</p>
 */
@Configuration
public class ProcessorConfig
{
  /**
   * Format names are compared exactly, so only lowercase "maven2" and "nuget" pick the
   * format-specific processors.
   */
  private static final String MAVEN2 = "maven2";

  private static final String NUGET = "nuget";

  /**
   * These collaborators are set by the autowired setters below when this configuration bean is
   * created, before processor() builds anything from them.
   */
  private ObjectMapper objectMapper;

  private CipherHandler cipherHandler;

  private PbeCipherFactory.PbeCipher pbeCipher;

  private PasswordHelper passwordHelper;

  private SchemaVersionsValidator schemaVersionsValidator;

  /**
   * Defaults to false when content_migration is not given; both SQL-to-SQL processors receive it.
   */
  @Value("${content_migration:false}")
  private boolean contentMigration;

  @Bean
  public ItemProcessor<RecordItem, Entity> processor() {
    // Keyed by exact record class; component and asset records never reach this map because the
    // classifier routes them first.
    Map<Class<? extends RecordItem>, ItemProcessor<?, ? extends Entity>> processors = new HashMap<>();
    processors.put(ApiKeyRecord.class, new ApiKeyProcessor(cipherHandler, pbeCipher));
    processors.put(EmailRecord.class, new EmailProcessor(cipherHandler, passwordHelper));
    // Calling this bean method inside the configuration class returns the container's step-scoped
    // bean rather than a new object, so each step gets its own job detail processor.
    processors.put(QuartzJobDetailRecord.class, quartzJobDetailProcessor());
    processors.put(QuartzTriggerRecord.class, new QuartzTriggerProcessor());
    processors.put(RepositoryRecord.class, new RepositoryProcessor(objectMapper));
    processors.put(HttpClientRecord.class, new HttpClientProcessor(objectMapper));
    processors.put(ContentRepositoryRecord.class, new ContentRepositoryProcessor(objectMapper));
    processors.put(TagRecord.class, new TagProcessor(objectMapper));
    // The validator serves as the processor of upgrade model version records; what is stored here
    // is the lazy proxy injected below.
    processors.put(UpgradeModelVersionsRecord.class, schemaVersionsValidator);
    ComponentProcessor componentProcessor = new ComponentProcessor(objectMapper);
    MavenComponentProcessor mavenComponentProcessor = new MavenComponentProcessor(objectMapper);
    AssetProcessor assetProcessor = new AssetProcessor(objectMapper);
    NugetAssetProcessor nugetAssetProcessor = new NugetAssetProcessor(objectMapper);

    ClassifierCompositeItemProcessor<RecordItem, Entity> processor = new ClassifierCompositeItemProcessor<>();
    // Runs once per item: a ComponentRecord with format "maven2" goes to the Maven processor, one
    // with "npm" or a null format to the generic one; an AssetRecord with "nuget" goes to the
    // NuGet processor, any other to the generic asset processor.
    processor.setClassifier(record -> {
      if (record instanceof ComponentRecord) {
        return MAVEN2.equals(((ComponentRecord) record).getFormat()) ? mavenComponentProcessor : componentProcessor;
      }
      if (record instanceof AssetRecord) {
        return NUGET.equals(((AssetRecord) record).getFormat()) ? nugetAssetProcessor : assetProcessor;
      }
      // getClass() matches only the exact class, so a subclass of a mapped record class finds no
      // entry here.
      return processors.get(record.getClass());
    });
    return processor;
  }

  @Bean
  @StepScope
  public QuartzJobDetailProcessor quartzJobDetailProcessor() {
    return new QuartzJobDetailProcessor(objectMapper);
  }

  @Bean
  public ItemProcessor<Entity, Entity> h2ToPostgresProcessor() {
    // The H2-to-PostgreSQL and PostgreSQL-to-H2 beans are separate instances built the same way.
    return new SqlQuartzProcessor(contentMigration);
  }

  @Bean
  public ItemProcessor<Entity, Entity> postgresToH2Processor() {
    return new SqlQuartzProcessor(contentMigration);
  }

  @Autowired
  public void setObjectMapper(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  @Autowired
  public void setCipherHandler(CipherHandler cipherHandler) {
    this.cipherHandler = cipherHandler;
  }

  @Autowired
  public void setPbeCipher(PbeCipherFactory.PbeCipher pbeCipher) {
    this.pbeCipher = pbeCipher;
  }

  @Autowired
  public void setPasswordHelper(PasswordHelper passwordHelper) {
    this.passwordHelper = passwordHelper;
  }

  @Autowired
  public void setSchemaVersionsValidator(@Lazy SchemaVersionsValidator schemaVersionsValidator) {
    this.schemaVersionsValidator = schemaVersionsValidator;
  }
}
