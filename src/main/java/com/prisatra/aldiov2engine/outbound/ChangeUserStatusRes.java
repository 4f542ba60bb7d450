/*
 * Parses the reply to a status change, reading only the result code. process does not act on it,
 * so the code is stored but never passed on.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChangeUserStatusRes extends Packet {
    private short resultCode;

    public ChangeUserStatusRes(ByteBuffer buff) {
        super(buff);
        resultCode = readShort(buff); // 2
    }

    @Override
    public void process(CommServerChannel channel) {
        // does nothing for now
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
