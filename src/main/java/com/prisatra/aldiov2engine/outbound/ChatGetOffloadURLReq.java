/*
 * Builds the request, code 21, that sends the MIME type string of an offload data type after the
 * header. process is empty because the packet is only sent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChatGetOffloadURLReq extends Packet {
    Const.OffloadDataType type;
    public ChatGetOffloadURLReq(int packetId, Const.OffloadDataType type) {
        super(packetId, (short) 21);
        this.type= type;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Reserves 2 bytes for the string length and 4 per MIME type character. A 10-character
        // type gives 6 + 2 + 40 = 48 bytes.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 2+4*type.getMimeType().length());
        writeHeader(buff);

        writeString(buff,type.getMimeType());
        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
