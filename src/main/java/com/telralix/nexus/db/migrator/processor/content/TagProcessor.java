/*
 * Converts tag records into entities. Attributes are stored as JSON, and both timestamps are
 * converted from long values through ConvertUtils.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.TagFromOrientEntity;
import com.telralix.nexus.db.migrator.item.record.content.TagRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TagProcessor extends AbstractItemProcessor<TagRecord, TagFromOrientEntity> {

  public TagProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public TagFromOrientEntity process(TagRecord tagRecord) throws Exception {
    // An id that ComponentIdUtils already holds for this record id takes precedence. generateTagId
    // is called only when the lookup returns null.
    var tagId = ComponentIdUtils.getTagId(tagRecord.getRid());

    if (tagId == null) {
      tagId = ComponentIdUtils.generateTagId(tagRecord.getRid());
    }

    // Attributes go through the shared Jackson mapper, so null attributes stay null.
    return TagFromOrientEntity.builder()
        .id(tagId)
        .name(tagRecord.getName())
        .attributes(convertObjectToString(tagRecord.getAttributes()))
        .firstCreated(ConvertUtils.convertLongToOffsetDateTime(tagRecord.getFirstCreated()))
        .lastUpdated(ConvertUtils.convertLongToOffsetDateTime(tagRecord.getLastUpdated()))
        .build();
  }

}
