/*
 * Pairs a short status with a string result value.
 */
package com.prisatra.aldiov2engine.base;

public class PhoneNumber implements Cloneable {
    public short status;
    public String result;
}
