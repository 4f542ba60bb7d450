/*
 * Encodes a request to remove one pinned chat, naming it by a talk record id written as a long
 * after the header.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 핀채팅삭제 요청
 */


public class PinnedChatRemoveReq extends Packet
{
    private final long talkRecordId;

    public PinnedChatRemoveReq(int packetId, long talkRecordId)
    {
        super(packetId, (short) 102);
        this.talkRecordId = talkRecordId;
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // 14 bytes are 6 header bytes plus 8 for the long talkRecordId.
        ByteBuffer buf = ByteBuffer.allocate(14);
        writeHeader(buf);
        writeLong(buf, talkRecordId);
        ((Buffer) buf).flip();
        // Returned flipped, so the position is 0 and the limit covers the 14 written bytes.
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
    }
}
