/*
 * Decodes the reply to an assistant data send into a public result code and completes the future
 * waiting on its packet id. The short constructor builds a result without reading a buffer.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class SendAssistantDataRes extends Packet
{
    public final short resultCode;

    public SendAssistantDataRes(ByteBuffer buf)
    {
        super(buf);
        resultCode = readShort(buf);
    }

    public SendAssistantDataRes(short resultCode)
    {
        this.resultCode = resultCode;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
        // Removes the future stored under this packet id and completes it with this object, so the
        // reply's id must match the request's.
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
