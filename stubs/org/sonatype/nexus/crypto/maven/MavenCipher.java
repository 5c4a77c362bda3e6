// Stand-in for the Nexus Repository class MavenCipher, written for this migrator.
package org.sonatype.nexus.crypto.maven;

/**
 * Encrypts strings with a pass phrase into "{...}" wrapped values, and back.
 */
public interface MavenCipher
{
  String encrypt(String str, String passPhrase);

  String decrypt(String str, String passPhrase);
}
