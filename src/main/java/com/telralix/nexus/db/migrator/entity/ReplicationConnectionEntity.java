/*
 * Holds one replication connection as a Lombok data class with a builder, joining a source and a
 * destination repository by their names.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A replication connection between two repositories.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ReplicationConnectionEntity implements Entity {

  private String id;
  private String name;
  private String sourceRepositoryName;
  private String destinationRepositoryName;
}
