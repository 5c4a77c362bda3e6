// Stand-in for the Nexus Repository class PbeCipherFactoryImpl, written for this migrator.
package org.sonatype.nexus.crypto.internal;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.sonatype.nexus.crypto.CryptoHelper;
import org.sonatype.nexus.crypto.PbeCipherFactory;

/**
 * AES/CBC/PKCS5Padding with a PBKDF2WithHmacSHA1 key derived from password and salt.
 */
public class PbeCipherFactoryImpl
    implements PbeCipherFactory
{
  private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

  private static final int ITERATIONS = 1024;

  private static final int KEY_BITS = 128;

  private final CryptoHelper cryptoHelper;

  public PbeCipherFactoryImpl(final CryptoHelper cryptoHelper) {
    this.cryptoHelper = Objects.requireNonNull(cryptoHelper);
  }

  @Override
  public PbeCipher create(final String password, final String salt, final String iv) throws Exception {
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS,
        KEY_BITS);
    SecretKey derived = cryptoHelper.createSecretKeyFactory(KEY_ALGORITHM).generateSecret(spec);
    spec.clearPassword();
    SecretKeySpec key = new SecretKeySpec(derived.getEncoded(), "AES");
    IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    // fail early on a bad key or iv
    cryptoHelper.createCipher(TRANSFORMATION).init(Cipher.ENCRYPT_MODE, key, ivSpec);
    return new PbeCipherImpl(key, ivSpec);
  }

  private class PbeCipherImpl
      implements PbeCipher
  {
    private final SecretKeySpec key;

    private final IvParameterSpec iv;

    PbeCipherImpl(final SecretKeySpec key, final IvParameterSpec iv) {
      this.key = key;
      this.iv = iv;
    }

    @Override
    public byte[] encrypt(final byte[] bytes) {
      return transform(Cipher.ENCRYPT_MODE, bytes);
    }

    @Override
    public byte[] decrypt(final byte[] bytes) {
      return transform(Cipher.DECRYPT_MODE, bytes);
    }

    private byte[] transform(final int mode, final byte[] bytes) {
      try {
        Cipher cipher = cryptoHelper.createCipher(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher.doFinal(bytes);
      }
      catch (Exception e) {
        throw new IllegalStateException("PBE " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption")
            + " failed", e);
      }
    }
  }
}
