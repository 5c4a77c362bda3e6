package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A tag of a component of a format.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ComponentTagEntity implements Entity {

  private String format;
  private Integer componentId;
  private Integer tagId;
}
