/*
 * Builds a request for the pinned-chat list that carries nothing beyond the packet header.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 핀채팅목록 얻기 요청
 */


public class PinnedChatGetEntryListReq extends Packet
{
    public PinnedChatGetEntryListReq(int packetId)
    {
        super(packetId, (short) 100);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // Six bytes hold only the header, the size every header-only request in this package uses.
        ByteBuffer buf = ByteBuffer.allocate(6);
        writeHeader(buf);
        ((Buffer) buf).flip();
        // flip() has already set the limit to the written end and the position to 0, so a sender
        // reads exactly the header bytes; the cast to Buffer keeps the call linkable on Java 8
        // runtimes.
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
    }
}
