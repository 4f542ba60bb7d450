/*
 * Parses the min chat id reply, a result code then the minimum id. process completes the channel's
 * future for this packet id with this object.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatGetMinIdRes extends Packet {
    private short resultCode; //2 : resCode
    private long minId; //8 : minId

    public ChatGetMinIdRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff);
        minId = readLong(buff);
    }

    /**
     * Builds a reply from a result code alone. minId keeps the default 0 since no buffer is read.
     */
    public ChatGetMinIdRes(final short resultCode) {
        this.resultCode = resultCode;
    }

    public long getMinId() {
        return minId;
    }

    public short getResultCode() {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel channel) {
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
