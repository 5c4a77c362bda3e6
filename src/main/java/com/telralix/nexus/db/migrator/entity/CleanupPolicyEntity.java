/*
 * Cleanup policy row with name, notes, format and mode, and its criteria kept as one string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A cleanup policy.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class CleanupPolicyEntity implements Entity {

  private String name;
  private String notes;
  private String format;
  private String mode;
  private String criteria;
}
