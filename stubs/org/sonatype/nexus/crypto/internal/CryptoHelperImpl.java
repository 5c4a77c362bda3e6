// Stand-in for the Nexus Repository class CryptoHelperImpl, written for this migrator.
package org.sonatype.nexus.crypto.internal;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import org.sonatype.nexus.crypto.CryptoHelper;

/**
 * {@link CryptoHelper} backed by the default JCA providers.
 */
public class CryptoHelperImpl
    implements CryptoHelper
{
  @Override
  public Cipher createCipher(final String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
    return Cipher.getInstance(transformation);
  }

  @Override
  public SecretKeyFactory createSecretKeyFactory(final String algorithm) throws NoSuchAlgorithmException {
    return SecretKeyFactory.getInstance(algorithm);
  }

  @Override
  public SecureRandom createSecureRandom() {
    return new SecureRandom();
  }
}
