/*
 * Holds one security role as a Lombok data class with a builder; its privileges and contained
 * roles are each kept as a single string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A security role.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class RoleEntity implements Entity {

  private String id;
  private String name;
  private String description;
  private String privileges;
  private String roles;
  private boolean readOnly;
}
