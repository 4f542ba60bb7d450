/*
 * Requests the location of one user, identified by tenant and user id; supportEncryption picks one
 * of two constants for the base constructor without changing the body.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LocationGetUserReq extends Packet {
    private int tenantId;
    private int userId;
    
    
    public LocationGetUserReq(int packetId, int tenantId, int userId, boolean supportEncryption){
        super(packetId, supportEncryption ? (short) 85 : (short) 20);
        
        this.tenantId = tenantId;
        this.userId = userId;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // 20 bytes are allocated but 14 are written (6 header + two ints); flip sets the limit at
        // 14, so the returned buffer exposes only those.
        final int bufLength = 20;
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeInt(bf, this.tenantId);
        writeInt(bf, this.userId);
        
        ((Buffer) bf).flip();
        
        return bf;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }

}
