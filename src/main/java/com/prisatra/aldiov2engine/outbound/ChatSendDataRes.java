/*
 * Parses a send result holding a result code, a client id and a server id, then completes the
 * request waiting on its packet id. Fields are read in that order after the Packet constructor
 * runs.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatSendDataRes extends Packet {
    private short resultCode;
    private long clientId;
    private long serverId;

    public ChatSendDataRes(ByteBuffer buf) {
        super(buf);

        this.resultCode = readShort(buf);
        this.clientId = readLong(buf);
        this.serverId = readLong(buf);
    }

    /**
     * Builds a result locally from a code and a client id without a buffer, so serverId stays 0.
     */
    public ChatSendDataRes(short resultCode, long clientId) {
        this.resultCode = resultCode;
        this.clientId = clientId;
    }

    @Override
    public void process(CommServerChannel commServerChannel) {
        // Gives this response to whoever sent the request with this packet id.
        commServerChannel.removeFutureFromMap(this.packetId).complete(this);
    }

    public long getClientId() {
        return clientId;
    }

    public short getResultCode() {
        return resultCode;
    }

    public long getServerId() {
        return serverId;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
