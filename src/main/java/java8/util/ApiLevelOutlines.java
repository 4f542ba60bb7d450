/*
 * Groups static helpers: three empty methods and three factories, each of which builds and returns
 * a fresh instance of one platform or library type, passing any argument straight to its
 * constructor.
 */
package java8.util;

import android.media.AudioRecord;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;

public final class ApiLevelOutlines {
  public static void noop() {
  }

  public static void noop1() {
  }

  public static void noop2() {
  }

  public static AudioRecord.Builder newAudioRecordBuilder() {
    return new AudioRecord.Builder();
  }

  /**
   * The single-argument constructor takes the string as the file path that the exception reports,
   * not as a free-form message.
   */
  public static FileSystemException newFileSystemException(String string) {
    return new FileSystemException(string);
  }

  public static FileSystemLoopException newFileSystemLoopException(String string) {
    return new FileSystemLoopException(string);
  }
}
