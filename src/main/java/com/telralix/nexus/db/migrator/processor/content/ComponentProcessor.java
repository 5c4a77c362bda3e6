/*
 * Turns component records into entities. A record is dropped, by returning null, when its format
 * is unsupported or when its bucket maps to no repository id. A kept component gets a component id
 * built from its format and record id, its tags are handed to ComponentIdUtils, and its attributes
 * are stored as JSON. Subclasses can override entityBuilder to build a more specific entity type.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;

import java.io.IOException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ComponentProcessor extends AbstractItemProcessor<ComponentRecord, ComponentEntity> {

  public ComponentProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public ComponentEntity process(ComponentRecord item) throws IOException {
    log.info("Processing: {}", item);

    var format = item.getFormat();
    // The repository id is looked up before the checks because the second check needs it.
    var repositoryId = ComponentIdUtils.getRepositoryId(item.getBucket());

    // Check if format is supported
    if (Format.isNotSupportedFormat(format)) {
      log.info("Filtered {} Component record {}, Reason - Unsupported format", format, item);
      return null;
    }

    // Check if component has repositoryId
    if (repositoryId == null) {
      log.info("Filtered {} Component record {}, Reason - Component has no repositoryId", format, item);
      return null;
    }

    var componentId = ComponentIdUtils.generateComponentId(format, item.getRid());

    // This one value fills both created and lastUpdated.
    var lastUpdated = ConvertUtils.convertLongToOffsetDateTime(item.getLastUpdated());

    ComponentIdUtils.generateComponentTagEntities(format, componentId, item.getTags());

    // A null group or version becomes an empty string, and kind is always empty.
    return entityBuilder()
        .componentId(componentId)
        .repositoryId(repositoryId)
        .namespace(Optional.ofNullable(item.getGroup()).orElse(""))
        .name(item.getName())
        .kind("")
        .version(Optional.ofNullable(item.getVersion()).orElse(""))
        .attributes(convertObjectToString(item.getAttributes()))
        .format(format)
        .created(lastUpdated)
        .lastUpdated(lastUpdated)
        .build();
  }

  /**
   * The wildcard builder type lets a subclass return a builder for a ComponentEntity subtype while
   * process still sets the shared fields.
   */
  protected ComponentEntity.ComponentEntityBuilder<? extends ComponentEntity, ?> entityBuilder() {
    return ComponentEntity.builder();
  }
}
