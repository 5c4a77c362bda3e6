/*
 * Blob store row: a name, a type, and attributes held as one string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A blob store configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class BlobStoreEntity implements Entity {

  private String name;
  private String type;
  private String attributes;
}
