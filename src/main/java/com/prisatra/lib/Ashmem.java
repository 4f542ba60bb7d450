package com.prisatra.lib;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A shared memory region (ashmem or memfd) received as a file descriptor from another process,
 * mapped read-only.
 */
public class Ashmem {

    /** ASHMEM_GET_SIZE = _IO('w', 4) */
    private static final int ASHMEM_GET_SIZE = 0x7704;

    private final ByteBuffer byteBuffer;

    private Ashmem(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    /**
     * Maps the whole region of fd. The descriptor is duplicated, so the caller keeps ownership of
     * fd; the mapping stays valid after the duplicate is closed.
     */
    public static Ashmem fromFd(int fd) {
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.fromFd(fd);
             FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
             FileChannel channel = in.getChannel()) {
            long size = channel.size();
            // A classic ashmem region reports size 0 to fstat; its size comes from the driver.
            if (size == 0) {
                size = getAshmemSize(pfd.getFileDescriptor());
            }
            return new Ashmem(channel.map(FileChannel.MapMode.READ_ONLY, 0, size));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot map shared memory fd " + fd, e);
        }
    }

    private static long getAshmemSize(FileDescriptor fd) throws IOException {
        try {
            Method ioctlInt = Class.forName("android.system.Os").getMethod("ioctlInt", FileDescriptor.class, int.class);
            return (int) ioctlInt.invoke(null, fd, ASHMEM_GET_SIZE);
        } catch (ReflectiveOperationException e) {
            throw new IOException("ashmem size unknown", e);
        }
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }
}
