/*
 * Builds a shorter login request than LoginTalkGroupReq: talk group ids, purpose, username, token
 * and hashed password, with the protocol version written last. No push token or device details are
 * included.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LoginTalkGroupReq2 extends Packet {
    private int talkgroupTenantId;
    
    private int talkgroupId;
    
    private Const.ChannelPurpose purpose;
    
    private String username;
    
    private String token;
    
    private String hashedPassword;
    
    private short protocolVersion;
    
    public LoginTalkGroupReq2(int packetId, int talkgroupTenantId, int talkgroupId, Const.ChannelPurpose purpose, String username, String token, String hashedPassword, short protocolVersion){
        
        super(packetId, (short) 27);
        
        this.talkgroupTenantId = talkgroupTenantId;
        
        this.talkgroupId = talkgroupId;
        
        this.purpose = purpose;
        
        this.username = username;
        
        this.token = token;
        
        this.hashedPassword = hashedPassword;
        
        this.protocolVersion = protocolVersion;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // The fixed parts total 23: 6 header + 8 for the two ids + 1 purpose + 2 reserved with
        // each of three strings + 2 protocol version. Each char adds 4 bytes, so a 4-char username
        // with empty token and password needs 39. Null strings throw here.
        final int bufLength = 17 + 4 * username.length() + 2 + 4 * token.length() + 2 + 4 * hashedPassword.length() + 2;
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeInt(bf, this.talkgroupTenantId);
        
        writeInt(bf, this.talkgroupId);
        
        writeByte(bf, this.purpose.getValue());
        
        writeString(bf, this.username);
        
        writeString(bf, this.token);
        
        writeString(bf, this.hashedPassword);

        writeShort(bf, this.protocolVersion);
        
        ((Buffer) bf).flip();
        
        return bf;
    }
    
    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
