package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A docker foreign layer and where it comes from.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class DockerForeignLayerEntity implements Entity {

  private String digest;
  private String url;
}
