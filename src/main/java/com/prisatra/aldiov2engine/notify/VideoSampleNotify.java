/*
 * Decodes one video sample: a slot byte, an int timestamp and a binary payload, read in that
 * order. process hands all three unchanged to invokeOnVideoSample.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class VideoSampleNotify extends Packet {

    //
    // 応答
    //
    byte slot;
    int timeStamp;
    byte[] sample;

    public VideoSampleNotify(ByteBuffer in) {
        super(in);

        slot = readByte(in);
        timeStamp = readInt(in);
        sample = readBinary(in);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.invokeOnVideoSample(slot, timeStamp, sample);
    }
}
