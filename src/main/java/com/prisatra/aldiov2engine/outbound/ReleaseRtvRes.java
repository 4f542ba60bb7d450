/*
 * Decodes the release reply and posts its result code on the default EventBus as a
 * ReleaseRtvEvent, instead of completing a pending future.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.ReleaseRtvEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class ReleaseRtvRes extends Packet
{
    private short resultCode;

    public ReleaseRtvRes(ByteBuffer buf)
    {
        super(buf);
        resultCode = readShort(buf);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
        // Every subscriber of ReleaseRtvEvent on the default bus gets the code, with no link to
        // the packet id of the request.
        EventBus.getDefault().post(new ReleaseRtvEvent(resultCode));
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
