/*
 * HTTP client settings from an "http_client" record; the connection binds to a Connection object,
 * while proxy and authentication stay as untyped maps.
 */
package com.telralix.nexus.db.migrator.item.record;

import com.telralix.nexus.db.migrator.item.record.httpclient.Connection;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HttpClientRecord extends RecordItem {

  private Connection connection;
  private Map<String, Object> proxy;
  private Map<String, Object> authentication;
}
