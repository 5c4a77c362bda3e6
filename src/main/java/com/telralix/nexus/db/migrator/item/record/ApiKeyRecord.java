/*
 * Carries one API key entry, adding domain, key and principal data to RecordItem's fields.
 */
package com.telralix.nexus.db.migrator.item.record;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ApiKeyRecord extends RecordItem {

  private String domain;
  @JsonProperty("api_key")
  private String apiKey;
  @JsonProperty("primary_principal")
  private String primaryPrincipal;
  private byte[] principals;
}
