/*
 * Binds configuration values under the prefix "file.script.schema" into string fields, one per
 * schema script. Lombok generates the getters and setters that Spring uses for the binding. Most
 * entries pair an action (init, drop, finalize, compact, alter) and a data group with a database
 * (H2 or Postgres), so callers pick the field that matches both the step and the target database.
 */
package com.telralix.nexus.db.migrator.property;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file.script.schema")
@Getter
@Setter
public class SchemaScriptProperties {

  private String initConfigH2Script;

  private String initConfigPostgresScript;

  private String initComponentH2Script;

  private String initComponentPostgresScript;

  private String dropConfigH2Script;

  private String dropConfigPostgresScript;

  private String dropComponentH2Script;

  private String dropComponentPostgresScript;

  private String finalizeComponentPostgresScript;

  private String initDockerForeignLayersPostgresScript;

  private String dropDockerForeignLayersPostgresScript;

  private String initDockerForeignLayersH2Script;

  private String dropDockerForeignLayersH2Script;

  private String initAzureDeletedBlobScript;

  private String dropAzureDeletedBlobScript;

  private String compactH2Script;

  private String alterMaven2Script;

  private String initTagPostgresScript;

  private String initTagH2Script;

  /**
   * Unlike the two tag init entries, there is only one drop-tag property, with no database suffix.
   */
  private String dropTagScript;

}
