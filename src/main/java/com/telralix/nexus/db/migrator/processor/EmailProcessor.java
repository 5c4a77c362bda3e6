/*
 * Converts each EmailRecord into an EmailEntity for a Spring Batch step, copying the flags, host,
 * port, addresses and username unchanged. The password is the one field transformed: it is
 * decrypted with the PasswordHelper and then re-encrypted with the CipherHandler, so the entity
 * holds it under the new cipher.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.EmailEntity;
import com.telralix.nexus.db.migrator.item.record.EmailRecord;
import com.telralix.nexus.db.migrator.utils.CipherHandler;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.sonatype.nexus.security.PasswordHelper;
import org.springframework.batch.item.ItemProcessor;

@RequiredArgsConstructor
public class EmailProcessor implements ItemProcessor<EmailRecord, EmailEntity> {

  private final CipherHandler cipherHandler;

  private final PasswordHelper passwordHelper;

  @Override
  public EmailEntity process(EmailRecord item) {
    return EmailEntity.builder()
        .enabled(item.isEnabled())
        .fromAddress(item.getFromAddress())
        .host(item.getHost())
        .nexusTrustStoreEnabled(item.isNexusTrustStoreEnabled())
        .password(encryptPassword(item.getPassword()))
        .port(item.getPort())
        .sslCheckServerIdentityEnabled(item.isSslCheckServerIdentityEnabled())
        .sslOnConnectEnabled(item.isSslOnConnectEnabled())
        .startTlsEnabled(item.isStartTlsEnabled())
        .startTlsRequired(item.isStartTlsRequired())
        .subjectPrefix(item.getSubjectPrefix())
        .username(item.getUsername())
        .build();
  }

  /**
   * A null password stays null, so records without credentials pass through. Otherwise, if decrypt
   * returns null, requireNonNull throws a NullPointerException from process and the item fails.
   */
  private String encryptPassword(String password) {
    if (password == null) {
      return null;
    }
    return cipherHandler.encrypt(Objects.requireNonNull(passwordHelper.decrypt(password)));
  }
}
