/*
 * Builds a header-only request for the presence list.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PresenceGetListReq extends Packet
{
    public PresenceGetListReq(int packetId)
    {
        super(packetId, (short) 15);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // Six bytes fit just the header; flipping afterwards exposes exactly those bytes to the
        // sender.
        ByteBuffer buf = ByteBuffer.allocate(6);
        writeHeader(buf);
        ((Buffer) buf).flip();

        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {

    }
}
