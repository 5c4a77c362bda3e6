/*
 * Extends asset processing for NuGet assets. After the inherited conversion,
 * findAndConvertDateAttributes runs on the last_updated, published and created keys of the nuget
 * attribute section.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class NugetAssetProcessor extends AssetProcessor {

  private static final String NUGET = "nuget";

  private static final String LAST_UPDATED = "last_updated";

  private static final String PUBLISHED = "published";

  private static final String CREATED = "created";

  public NugetAssetProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  protected Map<String, Object> convertAttributesIfNeeded(Map<String, Object> attributes) {
    // The inherited conversion runs first, and its result is what the method returns.
    Map<String, Object> result = super.convertAttributesIfNeeded(attributes);
    findAndConvertDateAttributes(attributes, NUGET, LAST_UPDATED);
    findAndConvertDateAttributes(attributes, NUGET, PUBLISHED);
    findAndConvertDateAttributes(attributes, NUGET, CREATED);
    return result;
  }
}
