/*
 * Immutable event carrying a short result code and a packet id.
 */
package com.prisatra.aldiov2engine.events;

public class AcquireAssistantEvent {

    public final short resultCode;
    public final int packetId;

    public AcquireAssistantEvent(short resultCode, int packetId) {
        this.resultCode = resultCode;
        this.packetId = packetId;
    }
}
