/*
 * Builds an outgoing request turning a subscription for one channel purpose on or off, sent as
 * header, purpose byte and enable byte.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SetSubscribeReq extends Packet {
    private Const.ChannelPurpose purpose;
    private byte enable;

    public SetSubscribeReq(int paketId, Const.ChannelPurpose purpose, byte enable) {
        super(paketId, (short) 25);
        this.purpose = purpose;
        this.enable = enable;
    }

    public ByteBuffer toByteBuffer() {
        // Eight bytes: six for writeHeader, then one for purpose and one for enable, written in
        // that order.
        ByteBuffer buf = ByteBuffer.allocate(2 + 2 + 2 + 1 + 1);
        writeHeader(buf);
        writeByte(buf, purpose.getValue());
        writeByte(buf, enable);
        ((Buffer) buf).flip();
        return buf;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {

    }
}
