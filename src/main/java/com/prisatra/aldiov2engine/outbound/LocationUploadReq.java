/*
 * Uploads a batch of sensor Information records of a single type. Each record is packed by its own
 * pack method and encrypted when an AES instance is supplied. It is then framed with its client
 * time and byte length, and the frames are appended after a small fixed header. A non-null cryptor
 * also switches the constant given to the base constructor from 82 to 83.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.base.sensor.Information;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class LocationUploadReq extends Packet {
    private final byte informationType;
    
    private final List<Information> informationList;

    private final AES cryptor;
    
    public LocationUploadReq(int packetId, byte informationType, List<Information> informationList, AES cryptor){
        super((packetId), (cryptor != null) ? (short) 83 : (short) 82);
        this.informationType = informationType;
        this.informationList = informationList;
        this.cryptor = cryptor;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        
        try (
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(bos);
            ) {
            
            try{
                for(Information information : informationList){
                    dos.writeLong(information.getClientTime());
                    byte[] data = information.pack(informationType);
                    if (cryptor != null) {
                        data = cryptor.encrypt(data);
                    }
                    // Per record: 8-byte client time, 4-byte length, then the packed or encrypted
                    // bytes, so a record packing to 20 bytes takes 32.
                    dos.writeInt(data.length);
                    dos.write(data);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // An IOException while packing returns null rather than a partial buffer, so
                // callers must handle a null result.
                return null;
            }
            
            byte[] allData = bos.toByteArray();
            
            // 9 = 6 header + 1 type byte + 2 for the short record count; one 32-byte frame makes
            // the buffer 41 bytes.
            ByteBuffer bf = ByteBuffer.allocate(9+allData.length);

            writeHeader(bf);
            
            writeByte(bf, informationType);
        
            writeShort(bf, (short)informationList.size());
            
            bf.put(allData, 0, allData.length);
            
            ((Buffer) bf).flip();
            return bf;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
