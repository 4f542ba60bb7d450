/*
 * Decodes the peer release reply and posts its result code on the default EventBus as a
 * ReleaseRttEvent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class ReleasePeerRttRes extends Packet
{
    private short resultCode;

    public ReleasePeerRttRes(ByteBuffer buf)
    {
        super(buf);
        resultCode = readShort(buf);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
        // Uses the same event class as ReleaseRttRes, so a subscriber cannot tell from the event
        // type which of the two replies it received.
        EventBus.getDefault().post(new ReleaseRttEvent(resultCode));
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
