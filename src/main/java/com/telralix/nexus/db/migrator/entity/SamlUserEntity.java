/*
 * Holds one SAML-known user's id, names, email and status as strings, in a Lombok data class with
 * a builder.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A user known through SAML.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class SamlUserEntity implements Entity {

  private String id;
  private String firstName;
  private String lastName;
  private String email;
  private String status;
}
