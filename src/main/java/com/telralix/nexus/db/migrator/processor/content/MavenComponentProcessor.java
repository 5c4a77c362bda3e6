/*
 * Builds maven2 components through ComponentProcessor: the overridden entityBuilder supplies
 * MavenComponentEntity builders, and process casts the parent's result to that type.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.entity.MavenComponentEntity;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;

import java.io.IOException;
import java.util.Map;

/**
 * A maven2 component also keeps its base version (attributes.maven2.baseVersion, else its version).
 */
public class MavenComponentProcessor extends ComponentProcessor {

  private static final String MAVEN2 = "maven2";

  private static final String BASE_VERSION = "baseVersion";

  public MavenComponentProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public ComponentEntity process(ComponentRecord item) throws IOException {
    MavenComponentEntity entity = (MavenComponentEntity) super.process(item);
    // A null result from the parent is returned unchanged.
    if (entity != null) {
      Object maven2 = item.getAttributes() == null ? null : item.getAttributes().get(MAVEN2);
      // With attributes {"maven2": {"baseVersion": "2.1-SNAPSHOT"}} and version "2.1-5", the base
      // version is "2.1-SNAPSHOT"; without a maven2 map or that key, it falls back to "2.1-5".
      Object baseVersion = maven2 instanceof Map ? ((Map<?, ?>) maven2).get(BASE_VERSION) : null;
      entity.setBaseVersion(baseVersion != null ? baseVersion.toString() : entity.getVersion());
    }
    return entity;
  }

  @Override
  protected ComponentEntity.ComponentEntityBuilder<? extends ComponentEntity, ?> entityBuilder() {
    return MavenComponentEntity.builder();
  }
}
