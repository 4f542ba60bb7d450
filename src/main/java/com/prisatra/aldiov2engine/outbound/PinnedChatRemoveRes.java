/*
 * Decodes the reply to a pinned-chat remove request into a result code and completes the future
 * waiting on its packet id. The short constructor builds a result without reading a buffer.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

/**
 * 핀채팅삭제 응답
 */


public class PinnedChatRemoveRes extends Packet
{
    private final short resultCode;

    public PinnedChatRemoveRes(ByteBuffer buf) throws Exception
    {
        super(buf);
        resultCode = readShort(buf);
    }

    public PinnedChatRemoveRes(short resultCode)
    {
        this.resultCode = resultCode;
    }

    public short getResultCode()
    {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel channel)
    {
        // Removes the future stored under this packet id and completes it with this object, so the
        // reply's id must equal the request's.
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
