/*
 * A component record naming its bucket, format, group, name and version, with untyped attributes,
 * tags as a list of strings, and last_updated as a long that is 0 when absent.
 */
package com.telralix.nexus.db.migrator.item.record.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ComponentRecord extends RecordItem {

  private String bucket;
  private String format;
  private String group;
  private String name;
  private String version;
  private Map<String, Object> attributes;
  @JsonProperty("last_updated")
  private long lastUpdated;
  private List<String> tags;
}
