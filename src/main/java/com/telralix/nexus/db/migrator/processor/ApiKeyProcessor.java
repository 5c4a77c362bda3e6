/*
 * Turns each API key record into an entity: the principal and the key are encrypted with the
 * CipherHandler, the principals with the PBE cipher, and the domain is copied unchanged. No record
 * is filtered out.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.ApiKeyEntity;
import com.telralix.nexus.db.migrator.item.record.ApiKeyRecord;
import com.telralix.nexus.db.migrator.utils.CipherHandler;

import lombok.RequiredArgsConstructor;

import org.sonatype.nexus.crypto.PbeCipherFactory;
import org.springframework.batch.item.ItemProcessor;

@RequiredArgsConstructor
public class ApiKeyProcessor implements ItemProcessor<ApiKeyRecord, ApiKeyEntity> {

  /**
   * Both cipher dependencies come in through the Lombok-generated constructor, in field order.
   */
  private final CipherHandler cipherHandler;

  private final PbeCipherFactory.PbeCipher pbeCipher;

  @Override
  public ApiKeyEntity process(ApiKeyRecord item) {
    return ApiKeyEntity.builder()
        .primaryPrincipal(cipherHandler.encrypt(item.getPrimaryPrincipal()))
        .domain(item.getDomain())
        .principals(pbeCipher.encrypt(item.getPrincipals()))
        .token(cipherHandler.encrypt(item.getApiKey()))
        .build();
  }
}
