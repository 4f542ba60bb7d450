/*
 * Parses the RTT acquire reply, a 2-byte result code after the header. process posts it on the
 * default EventBus as an AcquireRttEvent with false as the third argument, plus the packet id and
 * channel.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.AcquireRttEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class AcquireRttRes extends Packet {
    private short resultCode;

    public AcquireRttRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff); // 2
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        EventBus.getDefault().post(new AcquireRttEvent(resultCode, packetId, false, channel));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
