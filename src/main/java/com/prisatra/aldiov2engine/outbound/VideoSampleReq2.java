/*
 * Like a plain video sample packet, but sends the first headerLength bytes of the slice in clear
 * and the rest either encrypted with the given AES or as is.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoSampleReq2 extends Packet {
    private int headerLength;
    private byte[] sample;
    private int offset;
    private int length;
    private byte[] encryptedData;
    private int timeStamp;

    public VideoSampleReq2(int packetId, byte[] sample, int offset, int length, int headerLength, int timeStamp, AES aes) {
        super(packetId, (short) 86);
        this.headerLength = headerLength;
        this.sample = sample;
        this.offset = offset;
        // Encryption happens once here, on the bytes after headerLength; length then means the
        // ciphertext size, e.g. 90 plain bytes that encrypt to 96 give length 96.
        if (aes != null) {
            this.encryptedData = aes.encrypt(sample, offset + headerLength, length - headerLength);
            this.length = encryptedData.length;
        } else
            this.length = length;
        this.timeStamp = timeStamp;
    }

    public ByteBuffer toByteBuffer() {
        // Reserves a four-byte slot for each of the two writeBinary calls.
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2 + 1 + 4 + 4 + headerLength + 4 + length);
        writeHeader(buf);
        writeByte(buf, (byte) 0);
        writeInt(buf, timeStamp);
        writeBinary(buf, sample, offset, headerLength);
        if (encryptedData != null)
            writeBinary(buf, encryptedData, 0, encryptedData.length);
        else
            writeBinary(buf, sample, offset + headerLength, length - headerLength);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
