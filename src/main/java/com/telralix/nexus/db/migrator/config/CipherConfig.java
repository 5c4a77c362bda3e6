/*
 * Spring wiring for the migrator's ciphers: one shared crypto helper backs both a password-based
 * cipher, built from the fixed pass, salt and IV below and wrapped in a CipherHandler, and a Maven
 * cipher that PasswordHelper pairs with the legacy phrase service.
 */
package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.utils.CipherHandler;

import org.sonatype.nexus.crypto.CryptoHelper;
import org.sonatype.nexus.crypto.PbeCipherFactory;
import org.sonatype.nexus.crypto.internal.CryptoHelperImpl;
import org.sonatype.nexus.crypto.internal.MavenCipherImpl;
import org.sonatype.nexus.crypto.internal.PbeCipherFactoryImpl;
import org.sonatype.nexus.crypto.maven.MavenCipher;
import org.sonatype.nexus.security.PasswordHelper;
import org.sonatype.nexus.security.PhraseService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Because Spring proxies configuration classes, the inner calls to other bean methods, such as
 * cryptoHelper(), return the container's single instance rather than building a new one each time.
 */
@Configuration
public class CipherConfig
{

  private static final String DEFAULT_CIPHER_PASS = "changeme";

  private static final String DEFAULT_CIPHER_SALT = "changeme";

  private static final String DEFAULT_CIPHER_IV = "0123456789ABCDEF";

  @Bean
  public CryptoHelper cryptoHelper() {
    return new CryptoHelperImpl();
  }

  @Bean
  public PbeCipherFactory pbeCipherFactory() {
    return new PbeCipherFactoryImpl(cryptoHelper());
  }

  /**
   * The factory's create can throw, so this bean and cipherHandler declare Exception, and a
   * failure here ends creation of the application context.
   */
  @Bean
  public PbeCipherFactory.PbeCipher pbeCipher() throws Exception {
    return pbeCipherFactory().create(DEFAULT_CIPHER_PASS, DEFAULT_CIPHER_SALT, DEFAULT_CIPHER_IV);
  }

  @Bean
  public CipherHandler cipherHandler() throws Exception {
    return new CipherHandler(pbeCipher());
  }

  @Bean
  public MavenCipher mavenCipher() {
    return new MavenCipherImpl(cryptoHelper());
  }

  @Bean
  public PasswordHelper passwordHelper() {
    return new PasswordHelper(mavenCipher(), PhraseService.LEGACY_PHRASE_SERVICE);
  }

}
