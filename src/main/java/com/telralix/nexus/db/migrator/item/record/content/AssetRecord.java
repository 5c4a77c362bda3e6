/*
 * An asset record tying a name, format and blob reference to its bucket and component, both kept
 * as strings; snake_case keys map onto the camelCase fields.
 */
package com.telralix.nexus.db.migrator.item.record.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AssetRecord extends RecordItem {

  private String bucket;
  private String component;
  private String format;
  private String name;
  private long size;
  @JsonProperty("content_type")
  private String contentType;
  @JsonProperty("blob_ref")
  private String blobRef;
  /**
   * The time fields are primitive longs, so a key missing from the record leaves 0, not null.
   */
  @JsonProperty("last_downloaded")
  private long lastDownloaded;
  @JsonProperty("blob_created")
  private long blobCreated;
  @JsonProperty("blob_updated")
  private long blobUpdated;
  @JsonProperty("added_to_repository")
  private long addedToRepository;
  @JsonProperty("created_by")
  private String createdBy;
  @JsonProperty("created_by_ip")
  private String createdByIp;
  @JsonProperty("last_updated")
  private long lastUpdated;
  private Map<String, Object> attributes;
}
