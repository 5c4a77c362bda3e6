// Stand-in for the Nexus Repository class PhraseService, written for this migrator.
package org.sonatype.nexus.security;

/**
 * Supplies the pass phrase used to encrypt secrets.
 */
public interface PhraseService
{
  /**
   * Always answers the given default phrase.
   */
  PhraseService LEGACY_PHRASE_SERVICE = defaultPhrase -> defaultPhrase;

  String getPhrase(String defaultPhrase);
}
