/*
 * Serializes a request carrying a long id and a one-byte type into a fixed-size buffer; the packet
 * is only sent, so its process handler is empty.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatGetUrlReq extends Packet {
    private long id;
    private byte type;

    public ChatGetUrlReq(int requestId, long id, byte type) {
        super(requestId, (short) 48);
        this.id = id;
        this.type = type;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 15 bytes are the 6-byte header, the 8-byte id and the 1-byte type, with nothing
        // spare.
        ByteBuffer byteBuffer = ByteBuffer.allocate(15);

        writeHeader(byteBuffer);

        writeLong(byteBuffer, id);
        writeByte(byteBuffer, type);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
