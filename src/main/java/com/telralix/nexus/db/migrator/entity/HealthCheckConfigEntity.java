package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The repository health check setting of a repository.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class HealthCheckConfigEntity implements Entity {

  private String repositoryName;
  private boolean enabled;
}
