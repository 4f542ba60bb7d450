/*
 * Builds the outgoing request for the chat bot list; it carries no body, so the buffer holds only
 * what writeHeader writes within six bytes.
 */
package com.prisatra.aldiov2engine.outbound.thirdai;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatBotGetListReq extends Packet {

    public ChatBotGetListReq(int packetId) {
        super(packetId, (short) 111);
    }

    public ByteBuffer toByteBuffer() {
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2);
        writeHeader(buf);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
    }
}
