/*
 * Serializes a URL request for a peer, made of the tenant id, the user id, a long id and a
 * one-byte type packed after the header. The packet is only sent, so process is empty.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatPeerGetUrlReq extends Packet {
    private int peerTenantId;
    private int peerUserId;
    private long id;
    private byte type;

    public ChatPeerGetUrlReq(int packetId, int peerTenantId, int peerUserId, long id, byte type) {
        super(packetId, (short) 49);
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
        this.id = id;
        this.type = type;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 23 bytes are 6 header + 4 tenant + 4 user + 8 id + 1 type, written in exactly that
        // order.
        ByteBuffer byteBuffer = ByteBuffer.allocate(23);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserId);
        writeLong(byteBuffer, id);

        writeByte(byteBuffer, type);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
