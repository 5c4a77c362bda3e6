/*
 * A tag record with untyped attributes; first_created and last_updated are read into primitive
 * longs, so a missing key gives 0.
 */
package com.telralix.nexus.db.migrator.item.record.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TagRecord extends RecordItem {

  private String name;
  private Map<String, Object> attributes;
  @JsonProperty("first_created")
  private long firstCreated;
  @JsonProperty("last_updated")
  private long lastUpdated;
}
