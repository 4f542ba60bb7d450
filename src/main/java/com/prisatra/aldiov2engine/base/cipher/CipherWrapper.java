package com.prisatra.aldiov2engine.base.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The class that wraps and provides cryptographic functionalities, such as encryption and decryption, similar to
 * the Cipher class.
 */
public class CipherWrapper {
  // Data members
  private final SecretKey secretKey;
  private final int mode;
  private Cipher cipher;

  /**
   * The constructor of the cipher wrapper.
   *
   * @param secretKey      The encryption and decryption key.
   * @param transformation The name of the decryption or encryption algorithm.
   * @param mode           The operation mode on which the cipher instance is based.
   */
  public CipherWrapper(SecretKey secretKey, String transformation, int mode) {
    this.secretKey = secretKey;
    this.mode = mode;

    try {
      cipher = Cipher.getInstance(transformation);
      cipher.init(mode, secretKey);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * To get the block size of the cipher instance used, in bytes, so the engine may use it for partitioning a
   * big byte block to a smaller ones of which each has the specified block size.
   *
   * @return The block size of the cipher in bytes.
   */
  public int getBlockSize() {
    return cipher.getBlockSize();
  }

  /**
   * To get the resulting size in byte after the given input data gets encrypted or decrypted using the same cipher
   * instance.
   *
   * @param inputLength The size in bytes of the byte block to be encrypted or decrypted using the same cipher
   *                    instance.
   * @return The size (in bytes) of the encrypted or decrypted block.
   */
  public int getOutputSize(int inputLength) {
    return cipher.getOutputSize(inputLength);
  }

  /**
   * To update the encryption or decryption of the data in the given input byte block. This is to be used to allow
   * an encryption or decryption to span more than one byte block.
   *
   * @param input The input byte block to be encrypted or decrypted.
   * @return The portion of the output byte block as a result of the encryption or decryption operation that is
   * associated with the given input byte block.
   */
  public byte[] update(byte[] input) {
    return update(input, 0, input.length);
  }

  /**
   * To update the encryption or decryption of the data in the given function parameters.
   *
   * @param input  The input byte block to be encrypted or decrypted.
   * @param offset The offset in input where the input starts.
   * @param length The number of bytes to be processed.
   * @return The portion of the output byte block as a result of the encryption or decryption operation that is
   * associated with the given byte block.
   */
  public byte[] update(byte[] input, int offset, int length) {
    return cipher.update(input, offset, length);
  }

  /**
   * To finalize the encryption or decryption. If any input was buffered from the previous update operation, it is
   * processed first. If none there were buffered and no other additional input data is given, this method will
   * result to non-sensible data. Upon finalization, this instance will be re-initialized in preparation for getting
   * reused again elsewhere.
   *
   * @return The encrypted or decrypted data.
   */
  public byte[] doFinal() {
    try {
      return cipher.doFinal();
    } catch (BadPaddingException | IllegalBlockSizeException e) {
      try {
        cipher.init(mode, secretKey);
      } catch (InvalidKeyException e2) {
        e2.printStackTrace();
      }
    }

    return null;
  }

  /**
   * To encrypt or decrypt the data in the given input byte block.
   * The data are encrypted or decrypted depending on whether this cipher is constructed for encryption or
   * decryption. The cipher is reset to its initial state in preparation for getting reused elsewhere.
   *
   * @param input The input byte block to be encrypted or decrypted.
   * @return The encrypted or decrypted data.
   */
  public byte[] doFinal(byte[] input) {
    return doFinal(input, 0, input.length);
  }

  /**
   * To encrypt or decrypt the data in the given function parameters.
   * The data are encrypted or decrypted depending on whether this cipher is constructed for encryption or
   * decryption. The cipher is reset to its initial state in preparation for getting reused elsewhere.
   *
   * @param input  The input byte block to be encrypted or decrypted.
   * @param offset The offset in input where the input starts.
   * @param length The number of bytes to be processed.
   * @return The encrypted or decrypted data.
   */
  public byte[] doFinal(byte[] input, int offset, int length) {
    try {
      return cipher.doFinal(input, offset, length);
    } catch (BadPaddingException | IllegalBlockSizeException e) {
      try {
        cipher.init(mode, secretKey);
      } catch (InvalidKeyException e2) {
        e2.printStackTrace();
      }
    }

    return null;
  }
}
