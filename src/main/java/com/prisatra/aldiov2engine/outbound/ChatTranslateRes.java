/*
 * Parses a response carrying only a result code and completes the request waiting on its packet id
 * with it. The short-only constructor builds the same kind of result without a buffer.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatTranslateRes extends Packet {
    private final short resultCode;

    public ChatTranslateRes(ByteBuffer buf) {
        super(buf);
        this.resultCode = readShort(buf);
    }

    public ChatTranslateRes(short resultCode) {
        this.resultCode = resultCode;
    }

    public short getResultCode() {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {
        commServerChannel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
