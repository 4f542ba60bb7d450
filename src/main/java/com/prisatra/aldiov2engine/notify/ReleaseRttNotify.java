/*
 * Decodes a single short result code and forwards it to the channel's invokeForceReleaseRttNotify;
 * toByteBuffer produces no encoding and returns null.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ReleaseRttNotify extends Packet {

    //
    // 応答
    //
    private short resultCode;

    public ReleaseRttNotify(ByteBuffer in) throws Exception {
        super(in);

        resultCode = readShort(in);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.invokeForceReleaseRttNotify(resultCode);
    }


}
