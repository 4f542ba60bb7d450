/*
 * Builds the request, code 9, for a multi-target RTT acquisition. The body is a short count
 * followed by each target id as an int, and process is empty since the packet is only sent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class AcquirePeerMultiRttReq extends Packet {
    private List<Integer> targets; // 2+4x

    public AcquirePeerMultiRttReq(int packetId, List<Integer> targets) {
        super(packetId, (short) 9);
        this.targets = targets;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Holds 6 header bytes, a 2-byte count and 4 bytes per target. For 3 targets that is 6 + 2
        // + 12 = 20 bytes. targets must be non-null.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 2 + (4 * targets.size()));
        writeHeader(buff);

        writeShort(buff, (short) targets.size());

        for (Integer target : targets) {
            writeInt(buff, target);
        }

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
