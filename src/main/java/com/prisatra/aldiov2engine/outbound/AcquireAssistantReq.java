/*
 * Builds the outbound request, code 60, asking for an assistant for a user between a source and a
 * target language index. process is empty because the packet is only sent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AcquireAssistantReq extends Packet {
    private final int userId;
    private final short sourceLanguageIndex;
    private final short targetLanguageIndex;

    public AcquireAssistantReq(int packetId, int userId, short sourceLanguageIndex, short targetLanguageIndex) {
        super(packetId, (short) 60);
        this.userId = userId;
        this.sourceLanguageIndex = sourceLanguageIndex;
        this.targetLanguageIndex = targetLanguageIndex;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Holds 6 header bytes, 4 for userId and 2 per language index, 14 in total. A further
        // write would overflow the fixed buffer.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 4 + 2 + 2);
        writeHeader(buff);

        writeInt(buff, userId);
        writeShort(buff, sourceLanguageIndex);
        writeShort(buff, targetLanguageIndex);
        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
