/*
 * Read from records whose '@class' is "bucket"; it carries the repository name from
 * 'repository_name' and the bucket's attributes as an untyped map.
 */
package com.telralix.nexus.db.migrator.item.record.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.db.migrator.item.record.RecordItem;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A bucket: the content side of a repository.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ContentRepositoryRecord extends RecordItem {

  @JsonProperty("repository_name")
  private String repositoryName;
  private Map<String, Object> attributes;
}
