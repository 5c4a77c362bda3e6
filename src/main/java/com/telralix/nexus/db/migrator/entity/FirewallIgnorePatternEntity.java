/*
 * Row pairing a repository name with a single ignore pattern string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A path pattern the firewall ignores.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class FirewallIgnorePatternEntity implements Entity {

  private String repositoryName;
  private String pattern;
}
