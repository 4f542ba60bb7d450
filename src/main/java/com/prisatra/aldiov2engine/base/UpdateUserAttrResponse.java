/*
 * Holds only the status code of a user attribute update reply.
 */
package com.prisatra.aldiov2engine.base;

public class UpdateUserAttrResponse {
    public short status;
}
