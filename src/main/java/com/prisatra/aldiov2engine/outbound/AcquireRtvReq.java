package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Request with packet code 50. The wire order is type, width, height, rate denominator, rate
 * numerator, device name, then two trailing ints.
 */
public class AcquireRtvReq extends Packet {
    private Const.VideoCodecType type;
    private short width;
    private short height;
    private int rateDenominator;
    private int rateNumerator;
    private String videoDevice;


    public AcquireRtvReq(int packetId, Const.VideoCodecType type, short width, short height, int rateDenominator, int rateNumerator, String videoDevice) {
        super(packetId, (short) 50);
        this.type = type;
        this.width = width;
        this.height = height;
        this.rateDenominator = rateDenominator;
        this.rateNumerator = rateNumerator;
        this.videoDevice = videoDevice;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Reserves 2 bytes for the string length prefix plus 4 bytes per character of videoDevice
        // as headroom for the encoded name. For example, a 6-character name reserves 26 bytes.
        // videoDevice must be non-null.
        final ByteBuffer buff = ByteBuffer.allocate(4 + 2 + 1 + 2 + 2 + 4 + 4 + 2 + 4 * videoDevice.length() + 4 + 4);
        writeHeader(buff);

        // type 1
        writeByte(buff, (byte) type.getValue());
        // width 2
        writeShort(buff, width);
        // height 2
        writeShort(buff, height);
        // rateDenominator 4
        writeInt(buff, rateDenominator);
        // rateNumerator 4
        writeInt(buff, rateNumerator);
        // videoDevice
        writeString(buff, videoDevice);
        // videoCompressed 0
        writeInt(buff, 0);
        // videoEncoderDevice -1
        writeInt(buff, -1);

        ((Buffer) buff).flip();
        return buff;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
    }
}
