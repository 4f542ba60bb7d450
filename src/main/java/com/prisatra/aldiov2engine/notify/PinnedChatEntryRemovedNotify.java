/*
 * Decodes an int count and that many long entry ids into a set, then passes the set to the
 * channel.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class PinnedChatEntryRemovedNotify extends Packet {

    //
    // 応答
    //
    private final Set<Long> ids;

    public PinnedChatEntryRemovedNotify(ByteBuffer in) throws Exception {
        super(in);

        int idCount = readInt(in);
        ids = new HashSet<>();
        for (int i = 0; i < idCount; i++) {
            // Duplicate ids collapse to one, and the HashSet keeps no wire order.
            ids.add(readLong(in));
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.invokePinnedChatEntryRemovedNotify(ids);
    }

}
