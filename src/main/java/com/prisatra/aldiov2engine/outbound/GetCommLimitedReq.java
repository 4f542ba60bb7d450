/*
 * Sends a request made of the 6-byte header alone, with no body. The packet is only sent, so
 * process is empty.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GetCommLimitedReq extends Packet {
    public GetCommLimitedReq(int packetId) {
        super(packetId, (short) 90);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(6);

        writeHeader(byteBuffer);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
