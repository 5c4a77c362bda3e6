package com.telralix.nexus.db.migrator.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.RequiredArgsConstructor;

import org.sonatype.nexus.crypto.PbeCipherFactory;

/**
 * Encrypts secrets the way the target database keeps them: base64 of the PBE-encrypted text.
 */
@RequiredArgsConstructor
public class CipherHandler {

  private final PbeCipherFactory.PbeCipher pbeCipher;

  public String encrypt(String value) {
    if (value == null) {
      return null;
    }
    return Base64.getEncoder().encodeToString(pbeCipher.encrypt(value.getBytes(StandardCharsets.UTF_8)));
  }
}
