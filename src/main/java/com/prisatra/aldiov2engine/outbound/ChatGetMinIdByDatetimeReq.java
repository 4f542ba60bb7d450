/*
 * Builds the request, code 76, asking for the lowest chat id tied to a given moment. The Date goes
 * out as its epoch milliseconds in one long after the header, and must be non-null since getTime
 * is called during serialization.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

public class ChatGetMinIdByDatetimeReq extends Packet {
    private final Date datetime;
    public ChatGetMinIdByDatetimeReq(int packetId, Date dateTime) {
        super(packetId, (short) 76);
        this.datetime = dateTime;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 8); // static 14 ( code(2), datetime(8) )
        writeHeader(buff);
        // write datetime millisec
        writeLong(buff, (long) datetime.getTime());
        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // does nothing for now
    }
}
