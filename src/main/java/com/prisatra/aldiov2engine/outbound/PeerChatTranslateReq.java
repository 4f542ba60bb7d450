/*
 * Serializes a request to translate one chat record exchanged with a peer. It sends the peer's
 * tenant and user ids, the record id and a language index in a fixed 24-byte frame.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Request chat translation service
 */
public class PeerChatTranslateReq extends Packet {
    
    private final int peerTenantId;
    
    private final int peerUserId;
    
    private final long recordId;
    
    private final short languageIndex;
    
    /**
     * Request chat translation service
     * @param peerTenantId Peer tenant ID
     * @param peerUserId Peer user ID
     * @param recordId The record ID
     * @param languageIndex The language index
     */
    public PeerChatTranslateReq(int packetId, int peerTenantId, int peerUserId, long recordId, short languageIndex){
        
        super(packetId, (short) 44);
        
        this.peerTenantId = peerTenantId;
        
        this.peerUserId = peerUserId;
        
        this.recordId = recordId;
        
        this.languageIndex = languageIndex;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        
        // 24 = 6 header + 4 tenant id + 4 user id + 8 record id + 2 language index, so the buffer
        // is filled exactly and flip leaves all of it readable.
        final int bufLength = 24;
        
        ByteBuffer bf = ByteBuffer.allocate(bufLength);
        
        this.writeHeader(bf);
        
        this.writeInt(bf, this.peerTenantId);
        
        this.writeInt(bf, this.peerUserId);
        
        this.writeLong(bf, this.recordId);
        
        // The language index is written last, as a 2-byte short.
        this.writeShort(bf, this.languageIndex);
        
        ((Buffer) bf).flip();
        
        return bf;
    }
    
    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
