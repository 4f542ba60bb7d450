/*
 * Parses the reply to a polygon location query into UserPresence entries and hands them to the
 * channel's location-list callback. A failing result code stops parsing right after it is read, so
 * the callback then receives an empty list. From protocol version 2, each entry also carries an
 * update time and a location blob. That blob is decrypted with the given AES instance when one is
 * supplied.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.base.cipher.AES;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LocationGetListRes extends Packet {
    
    private List<UserPresence> userPresences = new ArrayList<>();
    private short resultCode;
    
    public LocationGetListRes(ByteBuffer bf, AES cryptor) throws Exception {
        super(bf);
        
        resultCode = readShort(bf);
        if (!Const.isSuccess(resultCode)) {
            return;
        }
        
        // protocol version
        byte protocolVersion = readByte(bf);
        
        // Entry count; zero or a negative value yields an empty list.
        int cnt = readInt(bf);
        
        for (int i=0; i<cnt; i++) {
            UserPresence up = new UserPresence();
            
            up.userTenantId = readInt(bf);
            
            up.userId = readInt(bf);
            
            up.displayName = readString(bf);
            
            up.status = UserPresence.PresenceStatus.getEnum(readByte(bf));
            
            // updateTime and the location blob exist only from protocol version 2. Earlier
            // entries keep no position (latitude NaN).
            if (protocolVersion >= 2) {
                up.updateTime = readLong(bf);
                
                byte[] informationBytes = readBinary(bf);
                // An empty blob skips decryption and leaves the position fields as they were.
                if (informationBytes.length > 0) {
                    if (cryptor != null) {
                        informationBytes = cryptor.decrypt(informationBytes);
                    }
                    
                    try (
                        final ByteArrayInputStream bis = new ByteArrayInputStream(informationBytes);
                        final DataInputStream dis = new DataInputStream(bis)
                        ) {
                        // The blob is read as three big-endian doubles, 24 bytes in all. A shorter
                        // blob ends in an IOException that is only printed, and the entry is still
                        // added with whatever was read before it.
                        up.latitude = dis.readDouble();
                        up.longitude = dis.readDouble();
                        up.altitude = dis.readDouble(); 
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            
            userPresences.add(up);
        }
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) {
        commServerChannelHandler.invokeLocationListArrived(userPresences);
            
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
