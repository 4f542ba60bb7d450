/*
 * Builds the plain keep-alive request, which carries nothing but the 6-byte packet header.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class KeepAliveReq extends Packet {
    public KeepAliveReq(int packetId){
        super(packetId, (short) 6);
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        // Six bytes is exactly the header, so after flip the buffer holds only the header fields.
        final int bufLength = 6;
        ByteBuffer bf = ByteBuffer.allocate(bufLength);
        writeHeader(bf);
        
        ((Buffer) bf).flip();
        return bf;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
