/*
 * Builds a header-only request with code 2. The 6-byte buffer holds just what writeHeader puts in
 * and is flipped so reading starts at position zero.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AcquireRttReq extends Packet {
    public AcquireRttReq(int packetId) {
        super(packetId, (short) 2);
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

    }
}
