package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A user token, its principal and token encrypted.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class UserTokenEntity implements Entity {

  private String primaryPrincipal;
  private byte[] principals;
  private String token;
}
