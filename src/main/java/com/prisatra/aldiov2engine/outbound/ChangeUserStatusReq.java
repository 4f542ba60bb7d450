/*
 * Builds the request, code 106, that sends a new user status text and a numeric status code, in
 * that order after the header. process is empty because the packet is only sent.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChangeUserStatusReq extends Packet {
    private final String userStatus;
    private final int userStatusCode;
    public ChangeUserStatusReq(int packetId, String userStatus, int statusCode) {
        super(packetId, (short) 106);
        this.userStatus = userStatus;
        this.userStatusCode = statusCode;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Reserves 6 header bytes, 2 for the string length, 4 per status character as room for its
        // encoding, and 4 for the code. A 5-character status gives 32 bytes. userStatus must be
        // non-null.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 2 + 4 * userStatus.length() + 4);
        writeHeader(buff);
        writeString(buff, userStatus); // 2
        writeInt(buff, userStatusCode); // 4
        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
