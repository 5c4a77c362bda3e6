/*
 * Holds one model version string per database; equals and hashCode ignore the inherited rid, and
 * the builder and all-args constructor let code build it directly.
 */
package com.telralix.nexus.db.migrator.item.record;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The versions of the OrientDB models the databases were written with.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpgradeModelVersionsRecord extends RecordItem {

  private String configVersion;
  private String securityVersion;
  private String componentVersion;
  private String healthCheckVersion;
  private String userTokenVersion;
  private String tagsVersion;
}
