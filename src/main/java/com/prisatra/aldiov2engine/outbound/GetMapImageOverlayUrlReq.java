/*
 * Builds the outbound request that carries an id and a map image overlay id. It is serialized as a
 * fixed 18-byte frame, and its reply is read by GetMapImageOverlayUrlRes.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GetMapImageOverlayUrlReq extends Packet {
    private long id;
    private int mapImageOverlayId;

    public GetMapImageOverlayUrlReq(int packetId, long id, int mapImageOverlayId) {
        super(packetId, (short) 119);
        
        this.id = id;
        this.mapImageOverlayId = mapImageOverlayId;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // 18 bytes = 6-byte header + 8-byte long id + 4-byte int overlay id, so the buffer is
        // filled exactly before flip.
        final int bufLength = 18;
        ByteBuffer bf = ByteBuffer.allocate(bufLength);

        writeHeader(bf);
        
        writeLong(bf, this.id);
        writeInt(bf, this.mapImageOverlayId);

        ((Buffer) bf).flip();
        
        return bf;
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {

    }
}
