/*
 * Decodes newly pinned chat entries and passes the list to the channel in one call. Each record
 * has the same layout as in ChatEntryChangedNotify, followed by the pinning tenant id, user id and
 * pin time. Fields must be read in exactly this order because records are packed back to back.
 */
package com.prisatra.aldiov2engine.notify;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PinnedChatEntryAddedNotify extends Packet {

    //
    // 応答
    //
    private final List<ChatEntry> entries ;

    public PinnedChatEntryAddedNotify(ByteBuffer in, AES aes) throws Exception {
        super(in);

        int entryCount = readInt(in);
        entries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {

            ChatEntry entry = new ChatEntry();
            entry.id = readLong(in);
            entry.userTenantId = readInt(in);
            entry.userId = readInt(in);
            entry.displayName = readString(in);
            entry.languageIndex = readShort(in);
            entry.original = readByte(in);
            entry.startTime = readLong(in);
            entry.duration = readInt(in);
            entry.dataType = ChatEntry.DataType.getEnum(readByte(in));
            entry.data = readString(in);

            // Read even without a key to keep the later fields aligned; only a non-empty block
            // with a key replaces the text, decoded as UTF-8.
            byte[] encryptedDataBuff = readBinary(in);
            if (aes != null && encryptedDataBuff.length > 0) {
                byte[] data = aes.decrypt(encryptedDataBuff);
                if (data == null) {
                    // A null decrypt result leaves empty text instead of the plain string.
                    entry.data = "";
                } else {
                    entry.data = new String(data, StandardCharsets.UTF_8);
                }
            }

            entry.isReady = readByte(in);
            entry.hidden = readByte(in);
            // The pin details come last in each record.
            entry.pinnedTenantId = readInt(in);
            entry.pinnedUserId = readInt(in);
            entry.pinnedTime = readLong(in);

            entries.add(entry);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }

    @Override
    public void process(CommServerChannel channel) throws Exception {
        channel.invokePinnedChatEntryAddedNotify(entries);
    }
}
