package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A routing rule that allows or blocks request paths.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class RoutingRuleEntity implements Entity {

  private UUID id;
  private String name;
  private String description;
  private String mode;
  private String matchers;
}
