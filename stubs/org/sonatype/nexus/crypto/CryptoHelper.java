// Stand-in for the Nexus Repository class CryptoHelper, written for this migrator.
package org.sonatype.nexus.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * Factory for the JCA objects the ciphers need.
 */
public interface CryptoHelper
{
  Cipher createCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException;

  SecretKeyFactory createSecretKeyFactory(String algorithm) throws NoSuchAlgorithmException;

  SecureRandom createSecureRandom();
}
