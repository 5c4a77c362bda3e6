/*
 * Turns an http client record into an entity by converting each of its connection, proxy and
 * authentication parts to a string with the inherited convertObjectToString, using the mapper
 * handed to the constructor.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.HttpClientEntity;
import com.telralix.nexus.db.migrator.item.record.HttpClientRecord;

import java.io.IOException;

public class HttpClientProcessor extends AbstractItemProcessor<HttpClientRecord, HttpClientEntity> {

  public HttpClientProcessor(ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public HttpClientEntity process(HttpClientRecord item) throws IOException {
    return HttpClientEntity.builder()
        .connection(convertObjectToString(item.getConnection()))
        .proxy(convertObjectToString(item.getProxy()))
        .authentication(convertObjectToString(item.getAuthentication()))
        .build();
  }
}
