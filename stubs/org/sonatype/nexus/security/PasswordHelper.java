// Stand-in for the Nexus Repository class PasswordHelper, written for this migrator.
package org.sonatype.nexus.security;

import java.util.Objects;

import org.sonatype.nexus.crypto.maven.MavenCipher;

/**
 * Encrypts and decrypts stored passwords as "{...}" wrapped values.
 */
public class PasswordHelper
{
  private static final String DEFAULT_PHRASE = "telralix-migrator-default-phrase";

  private final MavenCipher mavenCipher;

  private final PhraseService phraseService;

  public PasswordHelper(final MavenCipher mavenCipher, final PhraseService phraseService) {
    this.mavenCipher = Objects.requireNonNull(mavenCipher);
    this.phraseService = Objects.requireNonNull(phraseService);
  }

  /**
   * Returns the "{...}" wrapped encrypted value; null stays null.
   */
  public String encrypt(final String password) {
    if (password == null) {
      return null;
    }
    return mavenCipher.encrypt(password, phraseService.getPhrase(DEFAULT_PHRASE));
  }

  /**
   * Decrypts a "{...}" wrapped value; any other value is returned as it is, null stays null.
   */
  public String decrypt(final String encodedPassword) {
    if (encodedPassword == null || !isWrapped(encodedPassword)) {
      return encodedPassword;
    }
    return mavenCipher.decrypt(encodedPassword, phraseService.getPhrase(DEFAULT_PHRASE));
  }

  private static boolean isWrapped(final String value) {
    return value.length() > 2 && value.startsWith("{") && value.endsWith("}");
  }
}
