/*
 * Splits a long into upper and lower 32-bit halves; 0x100000002 gives high 1, low 2.
 */
package com.prisatra.aldiov2engine.base;

public class IntPair {
    public int high;
    public int low;

    public IntPair(long value) {
        this.high = (int) (value >> 32);
        this.low = (int) value;
    }
}
