/*
 * Serializes a peer's tenant id and user id after the header into a 14-byte request buffer. The
 * layout matches the max-id request, and only the code passed to Packet differs.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatPeerGetMinIdReq extends Packet {
    private int peerTenantId;
    private int peerUserId;

    public ChatPeerGetMinIdReq(int packetId, int peerTenantId, int peerUserId) {
        super(packetId, (short) 32);
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 14 bytes are the 6-byte header plus two 4-byte ints, with nothing left over.
        ByteBuffer byteBuffer = ByteBuffer.allocate(14);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserId);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
