/*
 * Holds the SAML identity provider settings, its entity id, metadata and attributes, each kept as
 * a string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The SAML identity provider configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class SamlConfigurationEntity implements Entity {

  private String entityId;
  private String idpMetadata;
  private String attributes;
}
