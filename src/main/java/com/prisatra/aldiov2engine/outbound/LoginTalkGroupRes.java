/*
 * Parses the login reply and forwards its result code, tenant id, user id, display name and talk
 * group option to the channel's login-complete handler.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class LoginTalkGroupRes extends Packet {
    
    private short resultCode;
    
    private int tenantId;
          
    private int userId;
    
    private String displayName;
    
    private int talkgroupOption;
    
    private int joinedSubgroupBit;
    
    public LoginTalkGroupRes(ByteBuffer bf) throws Exception {
        super(bf);
        
        // Every field is read whatever the result code is, so the reply must carry all six fields
        // even when login fails.
        this.resultCode = readShort(bf);
        
        this.tenantId = readInt(bf);
          
        this.userId = readInt(bf);
        
        this.displayName = readString(bf);
        
        this.talkgroupOption = readInt(bf);
    
        this.joinedSubgroupBit = readInt(bf);
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        commServerChannelHandler.invokeLoginComplete(resultCode, tenantId, userId, displayName, talkgroupOption);
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // Inbound only, so there is no serialized form.
        return null;
    }
    
}
