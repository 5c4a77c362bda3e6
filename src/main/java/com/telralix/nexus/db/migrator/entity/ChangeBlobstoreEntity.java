package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A pending move of a repository to another blob store.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ChangeBlobstoreEntity implements Entity {

  private String repositoryName;
  private String sourceBlobStoreName;
  private String targetBlobStoreName;
}
