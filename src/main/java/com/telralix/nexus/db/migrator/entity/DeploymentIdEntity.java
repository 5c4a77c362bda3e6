package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The deployment id of the Nexus instance.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class DeploymentIdEntity implements Entity {

  private String deploymentId;
}
