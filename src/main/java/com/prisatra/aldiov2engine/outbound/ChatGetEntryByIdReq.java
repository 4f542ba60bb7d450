/*
 * Serializes the request, code 36, for chat entries between two ids. startId and endId go out as
 * longs right after the header, in that order, and process has no work for this outgoing packet.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
    ChatGetEntryByIdReq is used to retrieve contiguous chat entries
    // 4 + 2 + 8 + 8
*/
public class ChatGetEntryByIdReq extends Packet {
    private long startId;
    private long endId;

    public ChatGetEntryByIdReq(int packetId, long startId, long endId) {
        super(packetId, (short) 36);
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 8 + 8); // static 22 (header(6), startId(8), endId(8))
        writeHeader(buff);
        // The order matters: swapping these two writes would swap the bounds the receiver sees.
        writeLong(buff, startId);
        writeLong(buff, endId);

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // does nothing for now
    }
}
