/*
 * Holds one tag with a nullable Integer id, its attributes as a string, and OffsetDateTime
 * creation and update times.
 */
package com.telralix.nexus.db.migrator.entity;

import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A tag.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class TagEntity implements Entity {

  private Integer id;
  private String name;
  private String attributes;
  private OffsetDateTime firstCreated;
  private OffsetDateTime lastUpdated;
}
