// Stand-in for the Nexus Repository class MavenCipherImpl, written for this migrator.
package org.sonatype.nexus.crypto.internal;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.sonatype.nexus.crypto.CryptoHelper;
import org.sonatype.nexus.crypto.maven.MavenCipher;

/**
 * AES/CBC/PKCS5Padding; key and iv come from PBKDF2WithHmacSHA1 over the pass phrase and a random 8 byte salt.
 * Output is "{" + base64(salt + ciphertext) + "}".
 */
public class MavenCipherImpl
    implements MavenCipher
{
  private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

  private static final int ITERATIONS = 1024;

  private static final int SALT_SIZE = 8;

  private static final int KEY_SIZE = 16;

  private static final int IV_SIZE = 16;

  private final CryptoHelper cryptoHelper;

  public MavenCipherImpl(final CryptoHelper cryptoHelper) {
    this.cryptoHelper = Objects.requireNonNull(cryptoHelper);
  }

  @Override
  public String encrypt(final String str, final String passPhrase) {
    Objects.requireNonNull(str, "str");
    try {
      byte[] salt = new byte[SALT_SIZE];
      cryptoHelper.createSecureRandom().nextBytes(salt);
      byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, passPhrase, salt).doFinal(str.getBytes(StandardCharsets.UTF_8));
      byte[] out = Arrays.copyOf(salt, SALT_SIZE + encrypted.length);
      System.arraycopy(encrypted, 0, out, SALT_SIZE, encrypted.length);
      return "{" + Base64.getEncoder().encodeToString(out) + "}";
    }
    catch (Exception e) {
      throw new IllegalStateException("Encryption failed", e);
    }
  }

  @Override
  public String decrypt(final String str, final String passPhrase) {
    Objects.requireNonNull(str, "str");
    if (str.length() < 2 || !str.startsWith("{") || !str.endsWith("}")) {
      throw new IllegalArgumentException("Value is not wrapped in {}");
    }
    try {
      byte[] all = Base64.getDecoder().decode(str.substring(1, str.length() - 1));
      if (all.length <= SALT_SIZE) {
        throw new IllegalArgumentException("Encrypted value is too short");
      }
      byte[] salt = Arrays.copyOf(all, SALT_SIZE);
      byte[] plain = cipher(Cipher.DECRYPT_MODE, passPhrase, salt).doFinal(all, SALT_SIZE, all.length - SALT_SIZE);
      return new String(plain, StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      throw new IllegalStateException("Decryption failed", e);
    }
  }

  private Cipher cipher(final int mode, final String passPhrase, final byte[] salt) throws Exception {
    PBEKeySpec spec = new PBEKeySpec(Objects.requireNonNull(passPhrase, "passPhrase").toCharArray(), salt,
        ITERATIONS, (KEY_SIZE + IV_SIZE) * 8);
    byte[] material = cryptoHelper.createSecretKeyFactory(KEY_ALGORITHM).generateSecret(spec).getEncoded();
    spec.clearPassword();
    Cipher cipher = cryptoHelper.createCipher(TRANSFORMATION);
    cipher.init(mode, new SecretKeySpec(material, 0, KEY_SIZE, "AES"),
        new IvParameterSpec(material, KEY_SIZE, IV_SIZE));
    return cipher;
  }
}
