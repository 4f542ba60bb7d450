/*
 * Decodes the server's reply to a pinned-chat add request into one result code and passes itself
 * to the caller waiting on the same packet id. The buffer constructor parses the reply, and the
 * short constructor builds a result without reading anything.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

/**
 * 핀채팅 설정응답
 */


public class PinnedChatAddRes extends Packet
{
    private final short resultCode;

    public PinnedChatAddRes(ByteBuffer buf) throws Exception
    {
        super(buf);
        resultCode = readShort(buf);
    }

    public PinnedChatAddRes(short resultCode)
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
        // Removes the future registered under this packet id and completes it with this object, so
        // the request and its reply must carry the same packet id.
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
