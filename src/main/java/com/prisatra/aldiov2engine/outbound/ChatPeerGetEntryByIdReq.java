/*
 * Serializes a request for a peer's entries between a start id and an end id, tagged with a
 * language index, into one fixed 32-byte buffer. The packet is only sent, so process does nothing.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatPeerGetEntryByIdReq extends Packet {
    private int peerTenantId;
    private int peerUserId;
    private long startId;
    private long endId;
    private short languageIndex;

    public ChatPeerGetEntryByIdReq(int packetId, int peerTenantId, int peerUserId, long startId, long endId, short languageIndex) {
        super(packetId, (short) 37);
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
        this.startId = startId;
        this.endId = endId;
        this.languageIndex = languageIndex;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 32 bytes are 6 header + 4 tenant + 4 user + 8 start + 8 end + 2 language. Adding a
        // field means raising this size, or the write throws BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(32);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserId);
        writeLong(byteBuffer, startId);
        writeLong(byteBuffer, endId);
        writeShort(byteBuffer, languageIndex);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
