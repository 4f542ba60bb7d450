/*
 * Static helpers with no shared state: SHA-256 and SHA3-256 digests of a string, lowercase hex
 * rendering of bytes, a scan for H.264 start codes, and packing two ints into one long.
 */
package com.prisatra.aldiov2engine.util;

import android.util.Pair;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SHA3Digest;

public class AldioUtil {
    public static byte[] sha256(String text) {
        SHA256Digest digest = new SHA256Digest();
        // getBytes() without a charset uses the platform default, so the digest of non-ASCII text
        // depends on that setting; sha3_256 does the same.
        byte[] bytes = text.getBytes();
        digest.update(bytes, 0, bytes.length);
        byte[] result = new byte[32];
        digest.doFinal(result, 0);

        return result;
    }

    public static byte[] sha3_256(String text) {
        SHA3Digest digest = new SHA3Digest(256);
        byte[] bytes = text.getBytes();
        digest.update(bytes, 0, bytes.length);
        byte[] result = new byte[32];
        digest.doFinal(result, 0);

        return result;
    }

    public static String bytesToText(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // %02x on a byte gives two lowercase hex digits even for negative values, so (byte) -1
            // becomes ff.
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

    /**
     * Find H.264 start code (three or more zero bytes followed by 0x01)
     *
     * @param data Data
     * @param from From index
     * @return (start code position, number of zero bytes)
     */
    public static Pair<Integer, Integer> findH264StartCode(byte[] data, int from) {
        int len = data.length;
        int zeroCount = 0;

        int i = from;
        for (; i < len; i++) {
            // The 0x01 must follow more than two zeros counted before it, so 00 00 01 does not
            // match, while 00 00 00 01 at index 0 returns (0, 3).
            if (data[i] == 1 && zeroCount > 2) {
                return Pair.create(i - zeroCount, zeroCount);
            }

            if (data[i] == 0) {
                zeroCount++;
            } else {
                zeroCount = 0;
            }
        }

        // When no start code is found, the count is 0 and the position is where scanning stopped,
        // which is data.length when from lies inside the array.
        return Pair.create(i, 0);
    }

    public static long generate64bitHash(int first, int second) {
        // Masking second stops its sign from filling the upper half: first 1 and second -1 give
        // 0x00000001FFFFFFFF.
        return ((long)first << 32) | (second & 0xffffffffL);
    }
}
