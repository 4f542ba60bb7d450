/*
 * Decodes a reply of a result code followed by an int count and forwards only the count to the
 * channel's presence-number listener.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class PresenceGetNumberRes extends Packet
{
    private short resultCode;
    private int number;

    public PresenceGetNumberRes(ByteBuffer buf)
    {
        super(buf);

        resultCode = readShort(buf);
        // Read after the two-byte result code; the order must match the wire layout.
        number = readInt(buf);
    }

    @Override
    public void process(CommServerChannel channel)
    {
        channel.invokePresenceNumberChanged(number);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
