/*
 * Encodes a request that sends assistant data to a user. After the header come the user id, a
 * data-type byte, the data string, and the source and target language indexes, in that order. All
 * fields are fixed at construction, and nothing is done when the packet is processed.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SendAssistantDataReq extends Packet
{
    private final int userId;
    private final ChatEntry.DataType dataType;
    private final String data;
    private final short sourceLanguageIndex;
    private final short targetLanguageIndex;

    public SendAssistantDataReq(int packetId, int userId,
                                ChatEntry.DataType dataType, String data,
                                short sourceLanguageIndex,
                                short targetLanguageIndex) {
        super(packetId, (short) 64);
        this.userId = userId;
        this.dataType = dataType;
        this.data = data;

        this.sourceLanguageIndex = sourceLanguageIndex;
        this.targetLanguageIndex = targetLanguageIndex;
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // up to 4 bytes per char plus fixed header and fields
        ByteBuffer buf = ByteBuffer.allocate(data.length() * 4 + 17);
        // Of the 17 extra bytes, 15 go to the fixed fields (6 header, 4 user id, 1 type, 2 and 2
        // language indexes); a 10-character string gives a 57-byte buffer. Null data throws
        // NullPointerException before anything is written.
        writeHeader(buf);
        writeInt(buf, userId);
        // dataType must be non-null, because getValue supplies the single byte written for it.
        writeByte(buf, dataType.getValue());
        writeString(buf, data);
        writeShort(buf, sourceLanguageIndex);
        writeShort(buf, targetLanguageIndex);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {
    }
}
