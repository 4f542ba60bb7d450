/*
 * Decodes a one-byte limited flag and passes it to the channel as 1 or 0.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class CommLimitedChangedNotify extends Packet {

    //
    // 応答
    //
    private final boolean limited;

    public CommLimitedChangedNotify(ByteBuffer in) {
        super(in);

        // Only exactly 1 means limited; 0, 2 or any other byte means not limited.
        limited = readByte(in) == 1;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.setLimitedMode(limited ? 1 : 0);
    }
}
