/*
 * Parses the reply holding a result code and a minimum chat id, in that wire order. process
 * completes the channel's pending future for this packet id with this object.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatGetMinIdByDatetimeRes extends Packet {

    private final long minId;
    private final short resultCode;//2 : resCode

    public ChatGetMinIdByDatetimeRes(final ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff);
        minId = readLong(buff);
    }

    /**
     * Both fields are final, so this code-only constructor must set minId itself, and it uses 0.
     */
    public ChatGetMinIdByDatetimeRes(final short resultCode) {
        this.resultCode = resultCode;
        this.minId = 0;
    }

    public long getMinId() {
        return minId;
    }

    public short getResultCode() {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
