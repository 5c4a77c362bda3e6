/*
 * Email server settings read from a record whose '@class' is "email"; the fields bind by their own
 * names, and equals and hashCode also compare the inherited rid.
 */
package com.telralix.nexus.db.migrator.item.record;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EmailRecord extends RecordItem {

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
