/*
 * Decodes the round-trip release reply and posts its result code on the default EventBus as a
 * ReleaseRttEvent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class ReleaseRttRes extends Packet
{
    private short resultCode;

    public ReleaseRttRes(ByteBuffer buf)
    {
        super(buf);
        resultCode = readShort(buf);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
        // Subscribers of ReleaseRttEvent also receive the event from ReleasePeerRttRes, with
        // nothing to tell the two sources apart.
        EventBus.getDefault().post(new ReleaseRttEvent(resultCode));
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
