/*
 * Holds one default-realm user's id, names, email, status and password as strings, in a Lombok
 * data class with a builder.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A user of the default security realm.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class UserEntity implements Entity {

  private String id;
  private String firstName;
  private String lastName;
  private String email;
  private String status;
  private String password;
}
