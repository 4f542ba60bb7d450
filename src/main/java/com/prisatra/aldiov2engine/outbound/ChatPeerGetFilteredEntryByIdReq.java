/*
 * Serializes a filtered entry request for a peer, holding the id range, a count-prefixed list of
 * one-byte entry types, a language index and a record limit. The buffer size grows with the type
 * list. The count is written as a short before the type bytes so the receiver knows how many
 * follow.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class ChatPeerGetFilteredEntryByIdReq extends Packet {
    private int peerTenantId;
    private int peerUserId;
    private long startId;
    private long endId;
    private List<Byte> types;
    private short languageIndex;
    private long recordLimit;

    public ChatPeerGetFilteredEntryByIdReq(int packetId, int peerTenantId, int peerUserId, long startId, long endId, List<Byte> types, short languageIndex, long recordLimit) {
        super(packetId, (short) 109);
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
        this.startId = startId;
        this.endId = endId;
        this.types = types;
        this.languageIndex = languageIndex;
        this.recordLimit = recordLimit;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // fixed part: header 6 + ids 24 + type count 2 + language 2 + limit 8
        ByteBuffer byteBuffer = ByteBuffer.allocate(42 + types.size() * 5);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserId);
        writeLong(byteBuffer, startId);
        writeLong(byteBuffer, endId);

        // types must be non-null, and an empty list writes a count of 0 followed by no type bytes.
        writeShort(byteBuffer, (short) types.size());
        for(Byte type : types)
            writeByte(byteBuffer, type);

        writeShort(byteBuffer, languageIndex);
        writeLong(byteBuffer, recordLimit);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }


    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
