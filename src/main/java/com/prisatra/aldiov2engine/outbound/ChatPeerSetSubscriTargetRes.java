/*
 * Wraps an incoming buffer through the Packet constructor alone, reads no body fields, and
 * completes no pending request when processed.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatPeerSetSubscriTargetRes extends Packet {
    private short resultCode;

    public ChatPeerSetSubscriTargetRes(ByteBuffer buf) {
        super(buf);
    }

    @Override
    public void process(CommServerChannel commServerChannel) {

    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
