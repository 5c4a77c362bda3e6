package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * An active security realm, in its order.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class RealmEntity implements Entity {

  private String realmName;
  private int position;
}
