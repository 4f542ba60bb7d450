/*
 * Decodes the assistant release reply and broadcasts its result code as a ReleaseAssistantEvent on
 * the default EventBus instead of completing a future keyed by packet id.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.events.ReleaseAssistantEvent;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class ReleaseAssistantRes extends Packet
{
    private final short resultCode;

    public ReleaseAssistantRes(ByteBuffer buf)
    {
        super(buf);
        resultCode = readShort(buf);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
        // Every subscriber registered for ReleaseAssistantEvent on the default bus receives the
        // code; no packet-id matching happens here, so concurrent releases cannot be told apart.
        EventBus.getDefault().post(new ReleaseAssistantEvent(resultCode));
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
