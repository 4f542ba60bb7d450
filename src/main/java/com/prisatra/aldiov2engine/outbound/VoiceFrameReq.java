/*
 * Packages one voice frame as an outgoing packet: header, codec byte, the frame bytes, then the
 * timestamp, which here follows the payload.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VoiceFrameReq extends Packet {
    private Const.CodecType codecType;
    private byte[] frame;
    private int timeStamp;
    private int frameLength;

    public VoiceFrameReq(int packetId, Const.CodecType codecType, byte[] frame, int frameLength, int timeStamp, AES aes) {
        super(packetId, (short) 4);
        this.codecType = codecType;
        // With AES the first frameLength bytes are replaced by their ciphertext and frameLength
        // becomes its size; without it the caller's array is kept as given.
        if (aes != null) {
            this.frame = aes.encrypt(frame, 0, frameLength);
            this.frameLength = this.frame.length;
        } else {
            this.frame = frame;
            this.frameLength = frameLength;
        }
        this.timeStamp = timeStamp;
    }

    public ByteBuffer toByteBuffer() {
        // Header 6, codec 1, then 4 + frameLength for writeBinary and 4 for the timestamp.
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2 + 1 + 4 + frameLength + 4);
        writeHeader(buf);
        writeByte(buf, codecType.getValue());
        writeBinary(buf, frame, frameLength);
        writeInt(buf, timeStamp);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
