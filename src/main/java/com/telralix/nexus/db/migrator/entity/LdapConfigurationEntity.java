/*
 * LDAP server row keyed by a UUID, with a name and with connection and mapping settings each held
 * as a string.
 */
package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * An LDAP server configuration.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class LdapConfigurationEntity implements Entity {

  private UUID id;
  private String name;
  private String connection;
  private String mapping;
}
