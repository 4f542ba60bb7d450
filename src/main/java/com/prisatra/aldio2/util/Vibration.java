/*
 * Holds one pattern of long values; only code in this package can create one.
 */
package com.prisatra.aldio2.util;

public class Vibration {

    public long[] pattern;

    Vibration(long[] pattern) {
        this.pattern = pattern;
    }
}
