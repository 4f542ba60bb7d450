/*
 * Parses the reply to the assistant request, a single result code after the header. process posts
 * that code and the packet id as an AcquireAssistantEvent on the default EventBus so subscribers
 * can match it to their request.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.AcquireAssistantEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class AcquireAssistantRes extends Packet {
    private final short resultCode;

    public AcquireAssistantRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff); // 2
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        EventBus.getDefault().post(new AcquireAssistantEvent(resultCode, packetId));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
