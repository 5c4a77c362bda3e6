/*
 * Capability row keyed by a UUID, with its type, enabled flag and notes, and properties held as
 * one string.
 */
package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A capability: its type, state and properties.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class CapabilityEntity implements Entity {

  private UUID id;
  private String type;
  private boolean enabled;
  private String notes;
  private String properties;
}
