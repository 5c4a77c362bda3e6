/*
 * Email server settings row: host, port, credentials, sender address, subject prefix and the TLS,
 * SSL and trust store switches. Port and the flags are primitives, so they default to 0 and false.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The email server configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class EmailEntity implements Entity {

  private boolean enabled;
  private String host;
  private int port;
  private String username;
  private String password;
  private String fromAddress;
  private String subjectPrefix;
  private boolean startTlsEnabled;
  private boolean startTlsRequired;
  private boolean sslOnConnectEnabled;
  private boolean sslCheckServerIdentityEnabled;
  private boolean nexusTrustStoreEnabled;
}
