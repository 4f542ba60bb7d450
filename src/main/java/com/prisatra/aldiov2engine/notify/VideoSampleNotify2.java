/*
 * Decodes a video sample split into a plain header and a payload that is decrypted when a key is
 * given, then joins the two for the channel.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;

import java.nio.ByteBuffer;

import org.apache.commons.lang3.ArrayUtils;

public class VideoSampleNotify2 extends Packet {

    //
    // 応答
    //
    byte slot;
    int timeStamp;
    byte[] header;
    byte[] data;

    public VideoSampleNotify2(ByteBuffer in, AES aes) {
        super(in);

        slot = readByte(in);
        timeStamp = readInt(in);
        header = readBinary(in);
        if (aes != null) {
            data = aes.decrypt(readBinary(in));
        } else {
            data = readBinary(in);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        // ArrayUtils.addAll returns a new array of the header followed by the data; if decryption
        // gave null, the result is just a copy of the header.
        channel.invokeOnVideoSample(slot, timeStamp, ArrayUtils.addAll(header, data));
    }
}
