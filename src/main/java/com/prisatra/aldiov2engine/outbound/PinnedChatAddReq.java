/*
 * Serializes a request to pin one talk record, sending only its 8-byte record id after the header.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PinnedChatAddReq extends Packet {
    
    /**
     * Set once at construction and written as a long.
     */
    private final long talkRecordId;
    
    public PinnedChatAddReq(int packetId, long talkRecordId){
        
        super(packetId, (short) 101);
        
        this.talkRecordId = talkRecordId;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        
        // 14 bytes = 6-byte header + 8-byte long, filling the buffer exactly.
        final int bufLength = 14;
        
        ByteBuffer bf = ByteBuffer.allocate(bufLength);
        
        this.writeHeader(bf);
        
        this.writeLong(bf, this.talkRecordId);
        
        ((Buffer) bf).flip();
        
        return bf;
    }
    
    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
