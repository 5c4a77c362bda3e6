/*
 * Hands out sequential integer ids for repositories, components, assets, asset blobs and tags, and
 * remembers which source rid got which repository, component or tag id. Later lookups by rid then
 * return that id. All counters and maps are static, so they are shared across the whole process
 * and never reset. A rid must go through its generate method before its get method, or the lookup
 * returns null. Tag links are built by generateComponentTagEntities, which creates tag ids on
 * demand, and are read back grouped by tag id.
 */
package com.telralix.nexus.db.migrator.utils;

import com.telralix.nexus.db.migrator.entity.ComponentTagEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ComponentIdUtils {

  private ComponentIdUtils() {
  }

  /**
   * Holds the repository id last assigned to each rid; a later generate call for the same rid
   * overwrites it.
   */
  private static final Map<String, Integer> repositoryIds = new HashMap<>();
  private static final Map<String, Integer> componentIds = new HashMap<>();
  /**
   * Keeps one counter per format, so ids restart at 1 for each format.
   */
  private static final Map<String, Integer> repositoryIdsByFormat = new HashMap<>();
  private static final Map<String, Integer> componentIdsByFormat = new HashMap<>();
  private static final Map<String, Integer> assetIdsByFormat = new HashMap<>();
  private static final Map<String, Integer> assetBlobIdsByFormat = new HashMap<>();
  private static final Map<String, Integer> tagIds = new HashMap<>();
  private static final Map<Integer, List<ComponentTagEntity>> componentTagEntitiesByTagId = new HashMap<>();

  public static Integer generateRepositoryId(String format, String rid) {
    // compute stores and returns the next value: the first "npm" call gives 1, and the second
    // gives 2. A following "maven2" call gives 1 again.
    Integer repositoryId = repositoryIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
    log.info("Creating repositoryId '{}', format '{}', rid '{}'", repositoryId, format, rid);
    repositoryIds.put(rid, repositoryId);
    return repositoryId;
  }

  public static Integer generateComponentId(String format, String rid) {
    Integer componentId = componentIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
    componentIds.put(rid, componentId);
    return componentId;
  }

  public static Integer generateTagId(String rid) {
    // Tag ids are global rather than per format and are derived from the map size. Callers check
    // getTagId first, as generateComponentTagEntities does, so that each rid is added once and
    // size + 1 stays one past the last id.
    Integer tagId = tagIds.size() + 1;
    tagIds.put(rid, tagId);
    return tagId;
  }

  public static Integer generateAssetId(String format) {
    // No rid mapping is kept for assets, so these ids can't be looked up later.
    return assetIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
  }

  public static Integer generateAssetBlobId(String format) {
    return assetBlobIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
  }

  /**
   * Returns null when generateRepositoryId was never called for this rid.
   */
  public static Integer getRepositoryId(String rid) {
    Integer repositoryId = repositoryIds.get(rid);
    log.info("Getting repositoryId '{}', rid '{}'", repositoryId, rid);
    return repositoryId;
  }

  public static Integer getComponentId(String rid) {
    return componentIds.get(rid);
  }

  public static Integer getTagId(String rid) {
    return tagIds.get(rid);
  }

  public static void generateComponentTagEntities(String format, Integer componentId, List<String> orientTagIds) {
    // A null tag list adds nothing. Each rid in the list adds one link entity, so a repeated rid
    // yields duplicate links.
    if (orientTagIds != null) {
      for (String rid : orientTagIds) {
        Integer tagId = getTagId(rid);
        if (tagId == null) {
          tagId = generateTagId(rid);
        }

        ComponentTagEntity componentTagEntity = ComponentTagEntity.builder()
            .format(format)
            .componentId(componentId)
            .tagId(tagId)
            .build();
        // Creates the list for a new tag id, then appends to it, so all links for one tag collect
        // in one list.
        componentTagEntitiesByTagId.computeIfAbsent(tagId, k -> new ArrayList<>());
        componentTagEntitiesByTagId.get(tagId).add(componentTagEntity);
      }
    }
  }

  public static List<ComponentTagEntity> getComponentTagEntities(int tagId) {
    // Returns null for a tag id with no links. Otherwise it returns the stored list itself, so
    // changes to it show in later calls.
    return componentTagEntitiesByTagId.get(tagId);
  }

}
