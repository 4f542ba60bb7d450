/*
 * Record carrying a single int component named activeNetwork.
 */
package com.prisatra.aldiov2engine.base;

public record MobileNetworkInfo(int activeNetwork) {
}
