/*
 * Builds the request, code 108, for chat entries in an id range, limited to the given entry type
 * bytes and capped by a record limit. Fields go out as start id, end id, type count, each type
 * byte, then the limit.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class ChatGetFilteredEntryByIdReq extends Packet {
    private long startId;
    private long endId;
    private List<Byte> types;  // 2 + n x 1 bytes
    private long recordLimit;

    public ChatGetFilteredEntryByIdReq(int packetId, long startId, long endId, List<Byte> types, long recordLimit) {
        super(packetId, (short) 108);
        this.startId = startId;
        this.endId = endId;
        this.types = types;
        this.recordLimit = recordLimit;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Holds 6 header bytes, two 8-byte ids, a 2-byte count, 1 byte per type and an 8-byte
        // limit. With 3 types that is 6 + 16 + 2 + 3 + 8 = 35 bytes. types must be non-null.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 8 + 8 + 2 + 1*types.size() + 8);
        writeHeader(buff);
        writeLong(buff, startId);
        writeLong(buff, endId);
        writeShort(buff,(short)types.size());
        for (Byte entryType : types)
            writeByte(buff, entryType);
        writeLong(buff,recordLimit);

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // does nothing for now
    }
}
