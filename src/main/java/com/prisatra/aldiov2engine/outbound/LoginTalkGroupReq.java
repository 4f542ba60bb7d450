/*
 * Builds the talk group login request and writes its fields in this order into one buffer sized
 * from the string lengths. The order is talk group tenant and id, channel purpose, username,
 * token, push token, OS type and version, app version, protocol version and hashed password.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LoginTalkGroupReq extends Packet {
    private int talkgroupTenantId;
    
    private int talkgroupId;
    
    private Const.ChannelPurpose purpose;
    
    private String username;
    
    private String token;
    
    private String pushToken;
    
    private byte osType;
    
    private String osVersion;
    
    private String appVersion;
    
    private short protocolVersion;
    
    private String hashedPassword;
    
    public LoginTalkGroupReq(int packetId, int talkgroupTenantId, int talkgroupId, Const.ChannelPurpose purpose, String username, String token, String pushToken, byte osType, String osVersion, String appVersion, short protocolVersion, String hashedPassword){
        
        super(packetId, (short) 1);
        
        this.talkgroupTenantId = talkgroupTenantId;
        
        this.talkgroupId = talkgroupId;
        
        this.purpose = purpose;
        
        this.username = username;
        
        this.token = token;
        
        this.pushToken = pushToken;
        
        this.osType = osType;
        
        this.osVersion = osVersion;
        
        this.appVersion = appVersion;
        
        this.protocolVersion = protocolVersion;
        
        this.hashedPassword = hashedPassword;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // The fixed parts total 30: 6 header + 8 for the two ids + 1 purpose + 2 reserved with
        // each of the six strings + 1 OS type + 2 protocol version. Each string char adds 4 bytes
        // of headroom, so all-empty strings give 30 bytes and a 5-char username adds 20. Every
        // string must be non-null because its length is read here.
        final int bufLength = 17 + 4 * username.length() + 2 + 4 * token.length() + 2 + 4 * pushToken.length() + 1 + 2 + 4 * osVersion.length() + 2 + 4 * appVersion.length() + 2 + 2 + 4 * hashedPassword.length();
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeInt(bf, this.talkgroupTenantId);
        
        writeInt(bf, this.talkgroupId);
        
        // The purpose goes out as the single byte returned by its getValue.
        writeByte(bf, this.purpose.getValue());
        
        writeString(bf, this.username);
        
        writeString(bf, this.token);
        
        writeString(bf, this.pushToken);
        
        writeByte(bf, this.osType);
        
        writeString(bf, this.osVersion);
        
        writeString(bf, this.appVersion);
        
        writeShort(bf, this.protocolVersion);
        
        writeString(bf, this.hashedPassword);
        
        ((Buffer) bf).flip();
        
        return bf;
    }
    
    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
