/*
 * Asks for the users located inside a polygon, sending the vertex count and then each vertex as a
 * latitude and a longitude double. supportEncryption only picks which of two constants goes to the
 * base constructor; the body is the same either way.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.LatLng;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class LocationGetListReq extends Packet {
    List<LatLng> polygon;
    
    public LocationGetListReq(int packetId, List<LatLng> polygon, boolean supportEncryption){
        super((packetId), supportEncryption ? (short) 84 : (short) 19);
        this.polygon = polygon;
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // 6 header + 2 for the short count + 16 per vertex (two 8-byte doubles); a 4-point polygon
        // needs 72 bytes.
        final int bufLength = 8 + 16 * polygon.size();
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeShort(bf, (short)polygon.size());
        
        for (LatLng p : polygon) {
            writeDouble(bf, p.latitude);
            writeDouble(bf, p.longitude);
        }
        
        ((Buffer) bf).flip();
        
        return bf;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
