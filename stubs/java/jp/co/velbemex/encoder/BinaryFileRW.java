// Stand-in for the Velbemex USB camera SDK's binary file access (SDK not published): handle-based random access on a file.
package jp.co.velbemex.encoder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryFileRW {
    public static class HFileRW {
        private final RandomAccessFile file;

        private HFileRW(RandomAccessFile file) {
            this.file = file;
        }
    }

    /** Opens for reading, or for writing from an empty file; null when that fails. */
    public static HFileRW open(String fileName, boolean readOnly) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, readOnly ? "r" : "rw");
            if (!readOnly)
                file.setLength(0);
            return new HFileRW(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean close(HFileRW handle) {
        try {
            handle.file.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Bytes written, or -1 on error. */
    public static long write(HFileRW handle, byte[] data) {
        return write(handle, data, 0);
    }

    /** Writes the first size bytes, or all of data when size is 0. */
    public static long write(HFileRW handle, byte[] data, int size) {
        int length = size == 0 ? data.length : size;
        try {
            handle.file.write(data, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Bytes read, or -1 at the end of the file or on error. */
    public static int read(HFileRW handle, byte[] data) {
        try {
            return handle.file.read(data);
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean seek(HFileRW handle, long position) {
        try {
            handle.file.seek(position);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static long getPos(HFileRW handle) {
        try {
            return handle.file.getFilePointer();
        } catch (IOException e) {
            return -1;
        }
    }
}
