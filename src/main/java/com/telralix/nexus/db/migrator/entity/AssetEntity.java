/*
 * Row shape for a format's asset table plus the columns of its left-joined asset blob; the blob
 * fields are null when an asset has no blob row. Boxed numbers can hold SQL nulls, and the times
 * keep their offset.
 */
package com.telralix.nexus.db.migrator.entity;

import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * An asset of a format, with its asset blob.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class AssetEntity implements Entity {

  private String format;
  private Integer assetId;
  private Integer repositoryId;
  private String path;
  private String kind;
  private Integer componentId;
  private OffsetDateTime created;
  private OffsetDateTime lastUpdated;
  private OffsetDateTime lastDownloaded;
  private String attributes;
  private Integer assetBlobId;
  private String blobRef;
  private Long blobSize;
  private String contentType;
  private String checksums;
  private OffsetDateTime blobCreated;
  private String createdBy;
  private String createdByIp;
  private OffsetDateTime addedToRepository;
}
