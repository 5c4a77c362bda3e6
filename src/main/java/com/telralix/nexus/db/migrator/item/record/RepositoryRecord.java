/*
 * A repository record whose name and recipe come from snake_case keys; the attributes are nested
 * maps per key, and the routing rule id stays a string.
 */
package com.telralix.nexus.db.migrator.item.record;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RepositoryRecord extends RecordItem {

  @JsonProperty("repository_name")
  private String name;
  @JsonProperty("recipe_name")
  private String recipeName;
  private boolean online;
  private String routingRuleId;
  private Map<String, Map<String, Object>> attributes;
}
