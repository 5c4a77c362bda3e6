/*
 * Privilege row with string id, name, description, type and properties; readOnly is a primitive,
 * so it is false unless set.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A security privilege.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class PrivilegeEntity implements Entity {

  private String id;
  private String name;
  private String description;
  private String type;
  private String properties;
  private boolean readOnly;
}
