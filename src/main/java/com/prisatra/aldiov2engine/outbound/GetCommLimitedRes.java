/*
 * Parses a result code and a one-byte flag, and on success stores the flag on the channel as
 * limited mode 1 or 0.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class GetCommLimitedRes extends Packet {
    private final short resultCode;
    private final boolean limitedMode;
    public GetCommLimitedRes(ByteBuffer buf) {
        super(buf);
        this.resultCode = readShort(buf);
        // Only the byte value 1 means limited, and 0 or any other value reads as false.
        this.limitedMode = readByte(buf) == 1;
    }

    @Override
    public void process(CommServerChannel commServerChannel) {
        // A non-zero result code leaves the channel's mode untouched.
        if (resultCode == 0) {
            commServerChannel.setLimitedMode(limitedMode ? 1 : 0);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
