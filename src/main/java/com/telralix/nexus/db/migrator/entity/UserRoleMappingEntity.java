package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The roles of a user of a realm.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class UserRoleMappingEntity implements Entity {

  private String userId;
  private String source;
  private String roles;
}
