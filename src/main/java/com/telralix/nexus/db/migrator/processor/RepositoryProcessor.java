/*
 * Maps repository configuration records to entities. For each record, RepositoryUtils stores
 * either its name as filtered, when the format is unsupported, or its format, for later content
 * steps. The entity id is a name-based UUID of the repository name, so it is stable across runs.
 * The attributes are serialized to JSON after dataStoreName nexus is added under storage.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.entity.RepositoryEntity;
import com.telralix.nexus.db.migrator.item.record.RepositoryRecord;
import com.telralix.nexus.db.migrator.utils.RepositoryUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RepositoryProcessor extends AbstractItemProcessor<RepositoryRecord, RepositoryEntity> {

  private static final String STORAGE_KEY = "storage";

  private static final String DATASTORE_NAME = "dataStoreName";

  private static final String NEXUS = "nexus";

  public RepositoryProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public RepositoryEntity process(RepositoryRecord item) throws IOException {
    log.info("Processing: {}", item);

    // The format is derived from the recipe name.
    var format = RepositoryUtils.getFormatFromRecipe(item.getRecipeName());

    // Check if format is supported
    if (Format.isNotSupportedFormat(format)) {
      log.info("Filtered {} Repository record {}, Reason - Unsupported format", item.getRecipeName(), item);
      RepositoryUtils.addFilteredRepositoryName(item.getName());
      return null;
    }

    // Generate UUID for nullable routingRuleId field
    var routingRuleId = (item.getRoutingRuleId() == null || item.getRoutingRuleId().isEmpty())
        ? null
        : UUID.nameUUIDFromBytes(item.getRoutingRuleId().getBytes());

    // Only repositories that pass the format check get a format registered.
    RepositoryUtils.addFormatByRepositoryName(item.getName(), format);

    // ContentRepositoryProcessor recomputes this UUID from the same name for configRepositoryId,
    // which keeps the two rows linked.
    return RepositoryEntity.builder()
        .id(UUID.nameUUIDFromBytes(item.getName().getBytes()))
        .name(item.getName())
        .recipeName(item.getRecipeName())
        .online(item.isOnline())
        .routingRuleId(routingRuleId)
        .attributes(convertObjectToString(enrichAttributesWithDatastore(item.getAttributes())))
        .build();
  }

  /**
   * Adds dataStoreName to the caller's own storage map, then replaces that map with a sorted copy
   * so the storage keys serialize in alphabetical order. The attributes must contain a storage
   * entry.
   */
  private Map<String, Map<String, Object>> enrichAttributesWithDatastore(Map<String, Map<String, Object>> attributes) {
    var storageAttributeMap = attributes.get(STORAGE_KEY);

    storageAttributeMap.put(DATASTORE_NAME, NEXUS);

    final TreeMap<String, Object> sortedStorageMap = new TreeMap<>(storageAttributeMap);
    attributes.put(STORAGE_KEY, sortedStorageMap);

    return attributes;
  }
}
