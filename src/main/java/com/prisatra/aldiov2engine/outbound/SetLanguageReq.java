/*
 * Encodes a request that sets a language: after the header it writes one byte for the language
 * type and a short language index. The reply is handled separately by SetLanguageRes.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SetLanguageReq extends Packet
{
    private Const.LanguageType type;
    private short languageIndex;

    /**
     * Set Language Packet Request
     * @param packetId packet identifier
     * @param type language type
     * @param languageIndex language index
     */
    public SetLanguageReq(int packetId, Const.LanguageType type, short languageIndex)
    {
        super(packetId, (short) 5);

        this.type = type;
        this.languageIndex = languageIndex;
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // 9 bytes are 6 header bytes, 1 for the type byte and 2 for the short index.
        ByteBuffer buf = ByteBuffer.allocate(9);
        writeHeader(buf);
        // type must be non-null, or getValue throws after the header is already written.
        writeByte(buf, type.getValue());
        writeShort(buf, languageIndex);
        ((Buffer) buf).flip();

        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception
    {

    }
}
