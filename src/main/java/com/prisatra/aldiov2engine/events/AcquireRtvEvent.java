/*
 * Event carrying an RTV acquire result code and packet id in public mutable fields.
 */
package com.prisatra.aldiov2engine.events;

public class AcquireRtvEvent {

    public short result;
    public int packetId;
    public AcquireRtvEvent(short result, int packetId) {
        this.result = result;
        this.packetId = packetId;
    }
}
