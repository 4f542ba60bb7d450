package com.prisatra.aldiov2engine.base.cipher;

import javax.crypto.Cipher;

/**
 * The class responsible for encrypting and decrypting data in/for the engine-server connection by using AES
 * technique.
 */
public class AES {
  // Data members
  private final CipherPool encryptorPool;
  private final CipherPool decryptorPool;

  /**
   * The constructor of the class.
   *
   * @param key the encryption and decryption key.
   */
  public AES(byte[] key) {
    encryptorPool = new CipherPool(key, "AES", "AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE);
    decryptorPool = new CipherPool(key, "AES", "AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
  }

  /**
   * To derive the resulting size in byte after encrypting data of given size.
   *
   * @param size the size of the byte block in bytes to be encrypted.
   * @return the size of the byte block in bytes after it is encrypted.
   */
  public int getEncryptedSize(int size) {
    CipherWrapper cipher = encryptorPool.getCipher();
    int outputSize = cipher.getOutputSize(size);
    encryptorPool.returnCipher(cipher);
    return outputSize;
  }

  /**
   * To encrypt a byte array.
   *
   * @param message The byte array to be encrypted.
   * @return The encrypted byte array.
   */
  public byte[] encrypt(byte[] message) {
    return encrypt(message, 0, message.length);
  }

  /**
   * To encrypt the given part of a byte array.
   *
   * @param message The byte array holding the data to be encrypted.
   * @param offset  The offset from which the encryption would take place.
   * @param length  The number of bytes to be encrypted.
   * @return The encrypted byte array.
   */
  public byte[] encrypt(byte[] message, int offset, int length) {
    CipherWrapper cipher = encryptorPool.getCipher();
    byte[] encrypted = cipher.doFinal(message, offset, length);
    encryptorPool.returnCipher(cipher);
    return encrypted;
  }

  /**
   * To decrypt a byte array.
   *
   * @param encrypted The byte array to be decrypted.
   * @return The decrypted byte array.
   */
  public byte[] decrypt(byte[] encrypted) {
    CipherWrapper cipher = decryptorPool.getCipher();
    byte[] decrypted = cipher.doFinal(encrypted);
    decryptorPool.returnCipher(cipher);
    return decrypted;
  }

  /**
   * To borrow an encryption cipher from the cipher pool.
   *
   * @return The instance representing an encryption cipher.
   */
  public CipherWrapper borrowEncryptor() {
    return encryptorPool.getCipher();
  }

  /**
   * To return the encryption cipher used, back to the cipher pool so it can be reused.
   *
   * @param encryptor The encryption cipher used.
   */
  public void returnEncryptor(CipherWrapper encryptor) {
    encryptorPool.returnCipher(encryptor);
  }

  /**
   * To borrow a decryption cipher from the cipher pool.
   *
   * @return The instance representing a decryption cipher.
   */
  public CipherWrapper borrowDecryptor() {
    return decryptorPool.getCipher();
  }

  /**
   * To return the decryption cipher used, back to the cipher pool so it can be reused.
   *
   * @param decryptor The decryption cipher used.
   */
  public void returnDecryptor(CipherWrapper decryptor) {
    decryptorPool.returnCipher(decryptor);
  }
}
