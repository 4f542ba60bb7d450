/*
 * Wraps a slice of a video sample as an outgoing packet: header, a zero byte, the timestamp, then
 * length bytes from offset.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoSampleReq extends Packet {
    private byte[] sample;
    private int offset;
    private int length;
    private int timeStamp;

    /**
     * Sample is kept by reference; changes before toByteBuffer alter what is sent.
     */
    public VideoSampleReq(int packetId, byte[] sample, int offset, int length, int timeStamp) {
        super(packetId, (short) 52);
        this.sample = sample;
        this.offset = offset;
        this.length = length;
        this.timeStamp = timeStamp;
    }

    public ByteBuffer toByteBuffer() {
        // Header 6, zero byte 1, timestamp 4, plus 4 + length for writeBinary.
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2 + 1 + 4 + 4 + length);
        writeHeader(buf);
        writeByte(buf, (byte) 0);
        writeInt(buf, timeStamp);
        writeBinary(buf, sample, offset, length);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
