/*
 * Decodes a chat entries reply into ChatEntry objects for a waiting caller. The parsing
 * constructor reads result code, id range and entry count, then each entry field by field. process
 * removes the future keyed by this packet id from the channel and completes it with this object.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChatGetEntryByIdRes extends Packet {
    private short resultCode; //2 : resCode
    private long startId = 0; //8 : startId
    private long endId = 0;
    private List<ChatEntry> entries = null;

    public ChatGetEntryByIdRes(ByteBuffer buff, AES aes) throws Exception {
        super(buff);
        resultCode = readShort(buff);
        startId = readLong(buff);
        endId = readLong(buff);
        // The count comes from the wire. A count of zero or below leaves entries as an empty list.
        int numEntry = readInt(buff);// entry count
        entries = new ArrayList<ChatEntry>();
        for (int i = 0; i < numEntry; i++) {
            ChatEntry entry = new ChatEntry();
            entry.id = readLong(buff);
            entry.userTenantId = readInt(buff);
            entry.userId = readInt(buff);
            entry.displayName = readString(buff);
            entry.languageIndex = readShort(buff);
            entry.original = readByte(buff);
            entry.startTime = readLong(buff);
            entry.duration = readInt(buff);
            entry.dataType = ChatEntry.DataType.getEnum(readByte(buff));
            entry.data = readString(buff);
            // Both the text field and the binary field are always read, so the buffer stays
            // aligned for the next field even when the binary part is empty.
            byte[] binaryData = readBinary(buff);
            // With a cipher and non-empty binary data, the decrypted bytes decoded as UTF-8
            // replace the text read above. A null decrypt result gives an empty string instead.
            if (aes != null && binaryData.length > 0) {
                byte[] b = aes.decrypt(binaryData );
                if (b == null) {
                    entry.data = "";
                } else {
                    entry.data = new String(b, StandardCharsets.UTF_8);
                }
            }
            entry.isReady = readByte(buff);
            entry.hidden = readByte(buff);
            entries.add(entry);
        }
    }

    /**
     * Builds a reply from a result code alone. startId and endId keep their initial 0 and entries
     * stays null, so getEntries returns null here.
     */
    public ChatGetEntryByIdRes(final short resultCode) {
        this.resultCode = resultCode;
    }

    public long getEndId() {
        return endId;
    }

    public long getStartId() {
        return startId;
    }

    public List<ChatEntry> getEntries() {
        return entries;
    }

    public short getResultCode() {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel channel) {
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return null;
    }
}
