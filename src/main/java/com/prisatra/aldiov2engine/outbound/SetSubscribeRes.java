/*
 * Decodes a reply to a subscription request and completes the future waiting on its packet id.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class SetSubscribeRes extends Packet {
    private short resultCode;
    private Const.ChannelPurpose purpose;
    private byte currentMode;

    public SetSubscribeRes(short resultCode) {
        this.resultCode = resultCode;
    }

    public byte getCurrentMode() {
        return currentMode;
    }

    public Const.ChannelPurpose getPurpose() {
        return purpose;
    }

    /**
     * Reads in wire order after the base header: short result, purpose byte, mode byte.
     */
    public SetSubscribeRes(ByteBuffer buf) {
        super(buf);
        resultCode = readShort(buf);
        purpose = Const.ChannelPurpose.getEnum(readByte(buf));
        currentMode = readByte(buf);
    }

    public void process(CommServerChannel channel) {
        // The future is taken out of the map by packetId and completed with this decoded response.
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
