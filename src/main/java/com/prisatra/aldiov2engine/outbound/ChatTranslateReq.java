/*
 * Serializes a request naming a record id and a language index into a 16-byte buffer. The packet
 * is only sent, so process is empty.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatTranslateReq extends Packet {
    private final long recordId;
    private final short languageIndex;

    public ChatTranslateReq(int packetId, long recordId, short languageIndex) {
        super(packetId, (short) 43);
        this.recordId = recordId;
        this.languageIndex = languageIndex;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 16 bytes are 6 header + 8 record id + 2 language index.
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);

        writeHeader(byteBuffer);

        writeLong(byteBuffer, recordId);
        writeShort(byteBuffer, languageIndex);

        ((Buffer) byteBuffer).flip();

        return byteBuffer;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }
}
