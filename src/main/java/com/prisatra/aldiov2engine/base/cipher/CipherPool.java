package com.prisatra.aldiov2engine.base.cipher;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pool of the cipher instances, so the cryptographic capabilities can be reused when needed.
 */
public class CipherPool {
  // Data members
  private final ConcurrentLinkedQueue<CipherWrapper> queue = new ConcurrentLinkedQueue<>();
  private final SecretKey secretKey;
  private final String transformation;
  private final int mode;

  /**
   * The constructor of the pool.
   *
   * @param key            The encryption and decryption key.
   * @param algorithm      The name of the algorithm it is based on, such as AES.
   * @param transformation The name of the decryption or encryption algorithm.
   * @param mode           The operation mode on which the cipher instances are based.
   */
  public CipherPool(byte[] key, String algorithm, String transformation, int mode) {
    secretKey = new SecretKeySpec(key, algorithm);
    this.transformation = transformation;
    this.mode = mode;
  }

  /**
   * To get a cipher instance from the pool.
   *
   * @return A cipher instance.
   */
  public CipherWrapper getCipher() {
    CipherWrapper cipher = queue.poll();
    if (cipher == null) {
      return new CipherWrapper(secretKey, transformation, mode);
    } else {
      return cipher;
    }
  }

  /**
   * When the client finishes using a cipher, it should return that cipher instance back to the pool, enabling
   * that instance to be reused again by another clients.
   *
   * @param cipher The cipher instance to be returned to the pool.
   */
  public void returnCipher(CipherWrapper cipher) {
    queue.add(cipher);
  }


}
