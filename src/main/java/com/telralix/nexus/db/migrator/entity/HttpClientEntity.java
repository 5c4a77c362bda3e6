/*
 * HTTP client settings row whose connection, proxy and authentication parts are each held as one
 * string.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The HTTP client configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class HttpClientEntity implements Entity {

  private String connection;
  private String proxy;
  private String authentication;
}
