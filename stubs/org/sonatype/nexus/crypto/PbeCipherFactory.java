// Stand-in for the Nexus Repository class PbeCipherFactory, written for this migrator.
package org.sonatype.nexus.crypto;

/**
 * Creates password based (PBE) ciphers.
 */
public interface PbeCipherFactory
{
  PbeCipher create(String password, String salt, String iv) throws Exception;

  /**
   * A cipher bound to one key and iv; failures are thrown as unchecked exceptions.
   */
  interface PbeCipher
  {
    byte[] encrypt(byte[] bytes);

    byte[] decrypt(byte[] bytes);
  }
}
