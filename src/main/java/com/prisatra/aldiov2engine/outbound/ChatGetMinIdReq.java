/*
 * Builds a header-only request with code 31 for the lowest chat entry id. The 6-byte buffer is
 * flipped so it reads from its start, and process has no work.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatGetMinIdReq extends Packet {
    public ChatGetMinIdReq(int packetId) {
        super(packetId, (short) 31);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2);
        writeHeader(buff);

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // does nothing for now
    }
}
