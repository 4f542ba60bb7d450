/*
 * Decodes a chat-entry-added notify: a long entry id, then tenant and user ints, read in that
 * order and passed unchanged to the channel's invokeChatEntryAddedNotify.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.ByteBuffer;

public class ChatEntryAddedNotify extends Packet {

    private long id;
    private int tenantId;
    private int userId;

    public ChatEntryAddedNotify(ByteBuffer in) throws Exception {
        super(in);

        id = readLong(in);
        tenantId = readInt(in);
        userId = readInt(in);
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.invokeChatEntryAddedNotify(id, tenantId, userId);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
