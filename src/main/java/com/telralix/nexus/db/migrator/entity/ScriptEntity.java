/*
 * Holds one stored script's name, type and content as strings, in a Lombok data class with a
 * builder.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A stored script.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ScriptEntity implements Entity {

  private String name;
  private String type;
  private String content;
}
