package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * An API key, its principal and token encrypted.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ApiKeyEntity implements Entity {

  private String domain;
  private String primaryPrincipal;
  private byte[] principals;
  private String token;
}
