/*
 * Event carrying an RTT acquire result code, packet id, whether it concerns a peer, and the
 * CommServerChannel involved; all fields are public and mutable.
 */
package com.prisatra.aldiov2engine.events;

import com.prisatra.aldiov2engine.base.CommServerChannel;

public class AcquireRttEvent {

    public short result;
    public int packetId;
    public boolean isPeer;
    public CommServerChannel channel;



    public AcquireRttEvent(short result, int packetId, boolean isPeer, CommServerChannel channel) {
        this.result = result;
        this.packetId = packetId;
        this.isPeer = isPeer;
        this.channel = channel;
    }
}
