/*
 * Builds an outgoing request that carries a user status string after the packet header.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SetUserStatusReq extends Packet {
    private final String userStatus;

    public SetUserStatusReq(int paketId, String userStatus) {
        super(paketId, (short) 75);
        this.userStatus = userStatus;
    }

    public ByteBuffer toByteBuffer() {
        // Six bytes for writeHeader, two more, then four per char of userStatus: "away" reserves 8
        // + 16 = 24 bytes.
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2 + 2 + userStatus.length() * 4);
        writeHeader(buf);
        writeString(buf, userStatus);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
