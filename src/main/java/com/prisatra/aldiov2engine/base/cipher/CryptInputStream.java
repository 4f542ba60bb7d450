package com.prisatra.aldiov2engine.base.cipher;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * The class that enables content of a wrapped input stream instance to be transparently encrypted or decrypted upon
 * reading. This class implements similar behavior as Java's built-in CipherInputStream, the difference being
 * that here, the AES cipher instances are being reused when needed and no cryptographic operation would be
 * involved unless the clients is actually calling for read operation.
 */
public class CryptInputStream extends InputStream {
  private final InputStream originalInputStream;
  private final AES aes;
  private final int mode;
  private final CipherWrapper cryptor;
  private final int blockSize;
  private byte[] buffer;
  private int nextOffsetToRead;
  private boolean finished = false;
  private boolean closed = false;

  /**
   * The constructor of the class.
   *
   * @param originalInputStream The wrapped input stream instance from and to which the content is encrypted or
   *                            decrypted.
   * @param aes                 The user supplied AES cipher instance whose encryptor or decryptor is used to
   *                            encrypt or decrypt the wrapped input stream.
   * @param mode                The operation mode which should be either Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   */
  public CryptInputStream(InputStream originalInputStream, AES aes, int mode) {
    this.originalInputStream = originalInputStream;
    this.aes = aes;
    this.mode = mode;

    if (mode == Cipher.ENCRYPT_MODE) {
      cryptor = aes.borrowEncryptor();
    } else if (mode == Cipher.DECRYPT_MODE) {
      cryptor = aes.borrowDecryptor();
    } else {
      throw new IllegalArgumentException("Unknown crypt mode [" + mode + "]");
    }

    blockSize = cryptor.getBlockSize();
  }

  @Override
  public int read() throws IOException {
    while (buffer == null || nextOffsetToRead == buffer.length) {
      if (readBuffer(blockSize) == -1) {
        // The original input stream is already at the end of the stream, terminating this read process.
        return -1;
      }
    }

    return buffer[nextOffsetToRead++] & 0xFF;
  }

  @Override
  public int read(byte[] b) throws IOException {
    if (buffer == null) {
      if (readBuffer(b.length) == -1) {
        // The original input stream is already at the end of the stream, terminating this read process.
        return -1;
      }
    }

    int remainingDataLength = buffer.length - nextOffsetToRead;
    if (b.length <= remainingDataLength) {
      System.arraycopy(buffer, nextOffsetToRead, b, 0, b.length);
      nextOffsetToRead += b.length;
      return b.length;
    } else {
      int dataReadSoFar = 0;

      if (remainingDataLength > 0) {
        System.arraycopy(buffer, nextOffsetToRead, b, dataReadSoFar, remainingDataLength);
        dataReadSoFar += remainingDataLength;
      }

      // There are still more data which read request is asking for, so get them now.
      int dataRequestedLength = b.length - dataReadSoFar;
      int dataReadLength = readBuffer(dataRequestedLength);

      if (dataReadLength == -1) {
        return dataReadSoFar != 0 ? dataReadSoFar : -1;
      } else {
        dataReadLength = Math.min(dataRequestedLength, dataReadLength);
        System.arraycopy(buffer, 0, b, dataReadSoFar, dataReadLength);
        nextOffsetToRead += dataReadLength;
        dataReadSoFar += dataReadLength;
        return dataReadSoFar;
      }
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (buffer == null) {
      if (readBuffer(len) == -1) {
        // The original input stream is already at the end of the stream, terminating this read process.
        return -1;
      }
    }

    int remainingDataLength = buffer.length - nextOffsetToRead;
    if (len <= remainingDataLength) {
      System.arraycopy(buffer, nextOffsetToRead, b, off, len);
      nextOffsetToRead += len;
      return len;
    } else {
      int dataReadSoFar = 0;

      if (remainingDataLength > 0) {
        System.arraycopy(buffer, nextOffsetToRead, b, off, remainingDataLength);
        dataReadSoFar += remainingDataLength;
      }

      // There are still more data which read request is asking for, so get them now.
      int dataRequestedLength = len - dataReadSoFar;
      int dataReadLength = readBuffer(dataRequestedLength);

      if (dataReadLength == -1) {
        return dataReadSoFar != 0 ? dataReadSoFar : -1;
      } else {
        dataReadLength = Math.min(dataRequestedLength, dataReadLength);
        System.arraycopy(buffer, 0, b, off + dataReadSoFar, dataReadLength);
        nextOffsetToRead += dataReadLength;
        dataReadSoFar += dataReadLength;
        return dataReadSoFar;
      }
    }
  }

  /**
   * A private method to read a new data chunk from the wrapped input stream, hold  a reference to that raw data
   * chunk, and perform the cryptographic operation on that raw data chunk using the embedded AES instance
   * given explicit when it is constructed, then hold a reference to the new byte array chunk resulting from
   * the cryptographic instance.
   *
   * @param requestedDataLength The length of the data (in bytes) which clients want to read from the buffer.
   * @return The length of the data block (in bytes) from the wrapped input stream that has just been read into
   * the buffer.
   * @throws IOException An input error occurs in the wrapped input stream.
   */
  private int readBuffer(int requestedDataLength) throws IOException {
    // To make sure at least one cipher block could be processed.
    int rawBufferLength = requestedDataLength % blockSize != 0 ? (requestedDataLength / blockSize) * blockSize +
        blockSize : requestedDataLength;

    byte[] rawBuffer = new byte[rawBufferLength];
    int rawDataLength = originalInputStream.read(rawBuffer);

    if (rawDataLength == -1) {
      if (finished) {
        // The original input stream is already at the end of the stream, terminating this read process.
        return -1;
      } else {
        // The end of the wrapped input stream has been reached but there is still some data that needs encryption
        // or decryption. This is typically the case when encrypting/decrypting data that are not a multiple of
        // size of the block size.
        buffer = cryptor.doFinal();
        nextOffsetToRead = 0;
        finished = true;
        return buffer != null ? buffer.length : -1;
      }
    } else {
      buffer = cryptor.update(rawBuffer, 0, rawDataLength);
      nextOffsetToRead = 0;
      return buffer.length;
    }
  }

  @Override
  public void close() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    try (InputStream ignored = originalInputStream) {
      if (!finished) {
        try {
          // Resets the cipher so that no buffered state is carried over to its next user.
          cryptor.doFinal();
        } catch (Exception e) {
          // The cipher state is unknown, so it is not handed back for reuse.
          return;
        }
      }
      if (mode == Cipher.ENCRYPT_MODE) {
        aes.returnEncryptor(cryptor);
      } else if (mode == Cipher.DECRYPT_MODE) {
        aes.returnDecryptor(cryptor);
      }
    }
  }

  /**
   * Since this type of input stream is incapable of returning to previous position in the stream, this class always
   * return false.
   *
   * @return false;
   */
  @Override
  public boolean markSupported() {
    return false;
  }
}
