/*
 * Parses a keep-alive reply by reading only its short result code after the base header; process
 * takes no action on it.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class KeepAliveRes extends Packet {
    private short resultCode;
    
    public KeepAliveRes(ByteBuffer bf) {
        super(bf);
        this.resultCode = readShort(bf);
    }
    
    @Override
    public void process(CommServerChannel commServerChannelHandler) {
        
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Inbound only, so there is no serialized form.
        return null;
    }
}
