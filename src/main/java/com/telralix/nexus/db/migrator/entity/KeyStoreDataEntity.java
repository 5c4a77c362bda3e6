/*
 * Key store row: a name and the store's content as raw bytes.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A key store.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class KeyStoreDataEntity implements Entity {

  private String name;
  private byte[] bytes;
}
