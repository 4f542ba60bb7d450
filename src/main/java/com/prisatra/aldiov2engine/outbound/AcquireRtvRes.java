/*
 * Parses the video acquire reply, one short result code after the header. In process it publishes
 * the code with the packet id as an AcquireRtvEvent on the default EventBus; toByteBuffer returns
 * null.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.AcquireRtvEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class AcquireRtvRes extends Packet {
    private short resultCode;

    public AcquireRtvRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff); // 2
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        EventBus.getDefault().post(new AcquireRtvEvent(resultCode, packetId));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
