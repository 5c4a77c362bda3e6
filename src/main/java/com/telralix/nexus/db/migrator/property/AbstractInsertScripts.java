/*
 * Holds one classpath script path per kind of inserted item, each with a Lombok getter and setter;
 * a property left unset reads as null. Being abstract, it is only instantiated through a subclass.
 */
package com.telralix.nexus.db.migrator.property;

import lombok.Getter;
import lombok.Setter;

/**
 * Classpath paths of the insert scripts of the target database. The scripts take ':camelCase' parameters, and
 * '${format}' where the writer puts the format in.
 */
@Getter
@Setter
public abstract class AbstractInsertScripts {

  private String anonymousConfiguration;

  private String apiKey;

  private String asset;

  private String assetBlob;

  private String azureDeletedBlobs;

  private String blobStore;

  private String capability;

  private String changeBlobstore;

  private String cleanupPolicy;

  private String component;

  private String componentTag;

  private String contentRepository;

  private String deploymentId;

  private String dockerForeignLayers;

  private String email;

  private String firewallIgnorePattern;

  private String healthCheckConfig;

  private String httpClient;

  private String keyStoreData;

  private String ldapConfiguration;

  /**
   * Maven2 components have their own script apart from component, matching the separate
   * MavenComponentEntity.
   */
  private String maven2Component;

  private String privilege;

  private String quartzCalendar;

  /**
   * Triggers have a general script plus one each for cron and simple triggers, matching the CRON
   * and SIMPLE types the trigger processor sets.
   */
  private String quartzCronTrigger;

  private String quartzJobDetail;

  private String quartzSimpleTrigger;

  private String quartzTrigger;

  private String realm;

  private String replicationConnection;

  private String repository;

  private String role;

  private String routingRule;

  private String samlConfiguration;

  private String samlUser;

  private String script;

  private String selector;

  private String tag;

  private String user;

  private String userRoleMapping;

  private String userToken;
}
