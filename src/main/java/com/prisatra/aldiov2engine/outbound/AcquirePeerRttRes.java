/*
 * Reads the result code after the header and posts it as an AcquireRttEvent with the packet id,
 * the flag set to true and the receiving channel. AcquireRttRes posts the same event with false.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.AcquireRttEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class AcquirePeerRttRes extends Packet {
    private short resultCode;

    public AcquirePeerRttRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff); // 2
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        EventBus.getDefault().post(new AcquireRttEvent(resultCode, packetId, true, channel));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
