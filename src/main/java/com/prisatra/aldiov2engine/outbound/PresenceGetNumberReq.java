/*
 * Builds a header-only request asking the server for a presence number.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PresenceGetNumberReq extends Packet
{
    public PresenceGetNumberReq(int packetId)
    {
        super(packetId, (short) 14);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // The 6-byte buffer holds only the header, and it is flipped so the sender reads from
        // position 0 to the header's end.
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
