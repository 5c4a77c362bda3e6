package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The content side of a repository of a format.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ContentRepositoryEntity implements Entity {

  private String format;
  private Integer repositoryId;
  private UUID configRepositoryId;
  private String attributes;
}
