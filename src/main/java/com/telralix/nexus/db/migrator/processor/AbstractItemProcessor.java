/*
 * Base for Spring Batch processors that serialize attribute objects to JSON with one Jackson
 * mapper supplied through the constructor.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemProcessor;

@RequiredArgsConstructor
public abstract class AbstractItemProcessor<I, O> implements ItemProcessor<I, O> {

  private final ObjectMapper mapper;

  /**
   * A null input yields null rather than the JSON text null, so the entity field stays null.
   */
  protected String convertObjectToString(Object object) throws IOException {
    if (object == null) {
      return null;
    }
    return mapper.writeValueAsString(object);
  }
}
