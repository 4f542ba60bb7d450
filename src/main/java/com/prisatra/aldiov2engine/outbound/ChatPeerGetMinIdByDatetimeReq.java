/*
 * Serializes a request for a peer's minimum id as of a given date into a 22-byte buffer, holding
 * the tenant id, the user id and the date as epoch milliseconds.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

public class ChatPeerGetMinIdByDatetimeReq extends Packet {
    private final int peerTenantId;
    private final int peerUserid;
    private final Date datetime;

    public ChatPeerGetMinIdByDatetimeReq(int packetId, int peerTenantId, int peerUserid, Date datetime) {
        super(packetId, (short) 77);
        this.peerTenantId = peerTenantId;
        this.peerUserid = peerUserid;
        this.datetime = datetime;
    }

    @Override
    public void process(CommServerChannel commServerChannel) throws Exception {

    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The 22 bytes are 6 header + 4 tenant + 4 user + 8 for the timestamp.
        ByteBuffer byteBuffer = ByteBuffer.allocate(22);

        writeHeader(byteBuffer);

        writeInt(byteBuffer, peerTenantId);
        writeInt(byteBuffer, peerUserid);
        // getTime gives milliseconds since the epoch, so datetime must be non-null by the time
        // this runs.
        writeLong(byteBuffer, datetime.getTime());

        ((Buffer) byteBuffer).flip();


        return byteBuffer;
    }
}
