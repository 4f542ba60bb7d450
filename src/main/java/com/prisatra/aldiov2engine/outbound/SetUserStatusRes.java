/*
 * Decodes the reply to a status change into its result code; it is neither acted on nor
 * re-encoded, as process is empty and toByteBuffer returns null.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class SetUserStatusRes extends Packet {
    private short resultCode;

    public SetUserStatusRes(ByteBuffer buf) {
        super(buf);
        resultCode = readShort(buf);
    }

    @Override
    public void process(CommServerChannel channel) {
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
