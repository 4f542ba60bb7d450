/*
 * Parses a response holding a result code, an object key, a presigned URL, an offload data type
 * and an offload method, then completes the request waiting on its packet id. The body is read
 * strictly in wire order after the Packet constructor runs, so reordering any read shifts every
 * later field.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatGetOffloadURLRes extends Packet {
    private short resultCode;
    private String objectKey;
    private String presignedURL;
    private Const.OffloadDataType type;
    private Const.OffloadMethod offloadMethod;

    public ChatGetOffloadURLRes(ByteBuffer buf) throws Exception {
        super(buf);
        resultCode = readShort(buf);
        objectKey = readString(buf);
        presignedURL = readString(buf);
        // The type arrives as a MIME string and is mapped to the enum as it is read, and the short
        // after it selects the offload method by id.
        type = Const.OffloadDataType.getEnumFromMimeType(readString(buf));
        offloadMethod = Const.OffloadMethod.getEnumFromId(readShort(buf));
    }

    /**
     * Builds a response without a buffer that carries only a result code, with key, URL, type and
     * method left null.
     */
    public ChatGetOffloadURLRes(short resultCode) {
        this.resultCode = resultCode;
    }

    public short getResultCode() {
        return resultCode;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getPresignedURL() {
        return presignedURL;
    }

    public Const.OffloadDataType getType() {
        return type;
    }

    public Const.OffloadMethod getOffloadMethod() {
        return offloadMethod;
    }

    @Override
    public void process(CommServerChannel commServerChannel) {
        commServerChannel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
