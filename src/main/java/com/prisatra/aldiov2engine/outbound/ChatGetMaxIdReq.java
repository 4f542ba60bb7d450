/*
 * Builds a header-only request with code 34 for the highest chat entry id. The buffer holds just
 * the header bytes and is flipped before it is returned.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatGetMaxIdReq extends Packet {
    public ChatGetMaxIdReq(int packetId) {
        super(packetId, (short) 34);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2); // static 6 (code)
        writeHeader(buff);

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // does nothing for now
    }
}
