/*
 * Serializes a request for a peer's online state as a 14-byte frame holding the header followed by
 * the peer's tenant and user ids.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GetUserOnlineStateReq extends Packet {
    private int timeStamp;
    private int peerTenantId;
    private int peerUserId;
    
    public GetUserOnlineStateReq(int packetId, int peerTenantId, int peerUserId){
        
        super(packetId, (short) 17);
        
        this.peerTenantId = peerTenantId;
        this.peerUserId = peerUserId;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // 14 bytes = 6-byte header + two 4-byte ints; the tenant id is written before the user id,
        // and that order is part of the frame layout.
        final int bufLength = 14;
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeInt(bf, this.peerTenantId);
        writeInt(bf, this.peerUserId);
        
        ((Buffer) bf).flip();
        
        return bf;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
