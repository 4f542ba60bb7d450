/*
 * Classifies negative reason codes by range: -2099 to -2000 for servers and -2198 to -2100 for
 * databases, while anyInstanceDown covers both ranges plus -2199.
 */
package com.prisatra.aldiov2engine.util;

public class FaultNotification {
    public static boolean anyDbDown(short reason) {
        return -2198 <= reason && reason <= -2100;
    }

    public static boolean anyInstanceDown(short reason) {
        return -2199 <= reason && reason <= -2000;
    }

    public static boolean anyServerDown(short reason) {
        return -2099 <= reason && reason <= -2000;
    }
}
