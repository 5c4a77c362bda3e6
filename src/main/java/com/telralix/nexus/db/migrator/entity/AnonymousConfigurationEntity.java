/*
 * Lombok data holder for the anonymous access row: whether it is on, which user it uses and its
 * realm.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The anonymous access configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class AnonymousConfigurationEntity implements Entity {

  private boolean enabled;
  private String userId;
  private String realmName;
}
