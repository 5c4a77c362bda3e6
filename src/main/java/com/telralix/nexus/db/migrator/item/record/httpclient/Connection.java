/*
 * Serializable Lombok bean of HTTP client settings: timeout, retry limit, user agent suffix, and
 * trust store, redirect and cookie flags.
 */
package com.telralix.nexus.db.migrator.item.record.httpclient;

import java.io.Serializable;

import lombok.Data;

@Data
public class Connection implements Serializable {

  private int timeout;
  private int maximumRetries;
  private String userAgentSuffix;
  private boolean useTrustStore;
  private boolean enableCircularRedirects;
  private boolean enableCookies;
}
