/*
 * Builds the request, code 7, for an RTT acquisition toward a list of peers. It uses the same
 * count-then-ids body as the multi variant but a different command code.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class AcquirePeerRttReq extends Packet {
    private List<Integer> targets; // n*4

    public AcquirePeerRttReq(int packetId, List<Integer> targets) {
        super(packetId, (short) 7);
        this.targets = targets;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // For 2 targets the buffer is 6 + 2 + 8 = 16 bytes. The count written below comes from the
        // same list, so size and contents stay in step.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 2 + 4 * targets.size());
        writeHeader(buff);

        writeShort(buff, (short) targets.size()); // 2

        for (Integer target : targets) {
            writeInt(buff, target); // 4*n
        }

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
