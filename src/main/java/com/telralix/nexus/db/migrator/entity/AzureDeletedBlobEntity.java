package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A blob deleted from an Azure blob store, waiting for compaction.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class AzureDeletedBlobEntity implements Entity {

  private String blobStoreName;
  private String blobId;
}
