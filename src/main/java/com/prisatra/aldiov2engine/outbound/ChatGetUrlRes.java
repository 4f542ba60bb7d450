/*
 * Parses a response holding a result code and a URL, and hands it to the request waiting on the
 * same packet id.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatGetUrlRes extends Packet{
    private String url = null;
    private short resultCode;


    public ChatGetUrlRes(ByteBuffer paramByteBuffer) {
        super(paramByteBuffer);

        this.resultCode = readShort(paramByteBuffer);
        try {
            this.url = readString(paramByteBuffer);
        } catch (Exception e) {
            // If the string read fails, the response reports result code -2 with url left null
            // instead of throwing out of the constructor.
            this.resultCode = (short) -2;
        }
    }

    public ChatGetUrlRes(short resultCode) {
        this.resultCode = resultCode;
    }

    public String getUrl() {
        return this.url;
    }

    public short getResultCode() {
        return this.resultCode;
    }

    @Override
    public void process(CommServerChannel paramCommServerChannel) {
        // Gives this response to whoever sent the request with this packet id.
        paramCommServerChannel.removeFutureFromMap(this.packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
