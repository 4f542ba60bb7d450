/*
 * Parses the max chat id reply, a result code then the last id. In process it completes the future
 * the channel holds for this packet id with this object.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatGetMaxIdRes extends Packet {
    private short resultCode; //2 : resCode
    private long lastId = 0; //8 : maxId

    public ChatGetMaxIdRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff);
        lastId = readLong(buff);
    }

    /**
     * Builds a reply carrying only a result code. lastId keeps its initial 0 because nothing is
     * read.
     */
    public ChatGetMaxIdRes(final short resultCode) {
        this.resultCode = resultCode;
    }

    public long getLastId() {
        return lastId;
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
