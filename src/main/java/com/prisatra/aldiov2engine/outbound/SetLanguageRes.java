/*
 * Decodes the reply to a set-language request, a result code and a language-type byte, and passes
 * both to the channel's set-language listener.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class SetLanguageRes extends Packet
{
    private short resultCode;
    private Const.LanguageType type;

    public SetLanguageRes(ByteBuffer buf)
    {
        super(buf);

        resultCode = readShort(buf);
        // The raw byte is mapped through getEnum, so the listener gets whatever that mapping
        // returns for the byte.
        type = Const.LanguageType.getEnum(readByte(buf));
    }

    @Override
    public void process(CommServerChannel channel)
    {
        channel.invokeSetLanguageComplete(resultCode, type);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
