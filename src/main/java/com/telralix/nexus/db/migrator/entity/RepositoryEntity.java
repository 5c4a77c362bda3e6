/*
 * Holds one repository configuration as a Lombok data class with a builder; the ids are UUIDs and
 * the attributes are kept as a single string.
 */
package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A repository configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class RepositoryEntity implements Entity {

  private UUID id;
  private String name;
  private String recipeName;
  private boolean online;
  private UUID routingRuleId;
  private String attributes;
}
