/*
 * Holds one content selector's name, type, description and attributes as strings, built through
 * its Lombok builder.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A content selector.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class SelectorEntity implements Entity {

  private String name;
  private String type;
  private String description;
  private String attributes;
}
