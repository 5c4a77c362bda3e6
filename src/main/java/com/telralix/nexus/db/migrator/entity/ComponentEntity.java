/*
 * Row shape of a format's component table. format is filled by the literal column the SQL reader
 * adds, and maven2 rows use a subclass that adds the base version.
 */
package com.telralix.nexus.db.migrator.entity;

import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A component of a format.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ComponentEntity implements Entity {

  private String format;
  private Integer componentId;
  private Integer repositoryId;
  private String namespace;
  private String name;
  private String kind;
  private String version;
  private String attributes;
  private OffsetDateTime created;
  private OffsetDateTime lastUpdated;
}
