/*
 * Sends a header-only request with no body. The 6 bytes are exactly the header, so the flipped
 * buffer holds nothing else.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class EnforcedSettingReq extends Packet {
    public EnforcedSettingReq(int packetId) {
        super(packetId, (short) 47);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer writeBuffer = ByteBuffer.allocate(6);
        writeHeader(writeBuffer);
        ((Buffer) writeBuffer).flip();
        return writeBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
