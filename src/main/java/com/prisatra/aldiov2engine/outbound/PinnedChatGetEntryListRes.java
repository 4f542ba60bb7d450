/*
 * Decodes the pinned-chat list reply: a result code, an entry count, then that many chat entries
 * read field by field in a fixed wire order. The entry text is replaced by decrypted binary data
 * when a cipher is supplied. The finished object completes the future waiting on its packet id.
 * The short constructor makes a result-only instance whose entry list stays null.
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

/**
 * 핀채팅목록 얻기 응답
 */



public class PinnedChatGetEntryListRes extends Packet
{
    /**
     * Stays null only through the short constructor; the buffer constructor always assigns a list,
     * which is empty when the count is zero.
     */
    private List<ChatEntry> entries = null;
    private final short resultCode;

    public PinnedChatGetEntryListRes(ByteBuffer buf, AES crypto) throws Exception
    {
        super(buf);
        resultCode = readShort(buf);

        // A count of zero or less leaves the list empty because the loop body never runs.
        int count = readInt(buf);
        entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Fields carry no tags, so each read must match the wire order and width exactly; one
            // wrong read shifts every later field and every later entry.
            ChatEntry entry = new ChatEntry();
            entry.id = readLong(buf);
            entry.userTenantId = readInt(buf);
            entry.userId = readInt(buf);
            entry.displayName = readString(buf);
            entry.languageIndex = readShort(buf);
            entry.original = readByte(buf);
            entry.startTime = readLong(buf);
            entry.duration = readInt(buf);
            entry.dataType = ChatEntry.DataType.getEnum(readByte(buf));
            entry.data = readString(buf);

            // The binary field is read even when crypto is null, which keeps the reads after it
            // aligned with the layout.
            byte[] encData = readBinary(buf);
            // Decrypted text replaces the plain string read above only when a cipher exists and
            // the binary is non-empty, so an empty binary keeps the plain data; if decrypt returns
            // null, the text becomes "" rather than the plain string.
            if (crypto != null && encData.length > 0) {
                byte[] decData = crypto.decrypt(encData);
                if (decData == null)
                    entry.data = "";
                else
                    entry.data = new String(decData,StandardCharsets.UTF_8);
            }
            entry.isReady = readByte(buf);
            entry.hidden = readByte(buf);
            entry.pinnedTenantId = readInt(buf);
            entry.pinnedUserId = readInt(buf);
            entry.pinnedTime = readLong(buf);
            entries.add(entry);
        }
    }

    /**
     * Builds a reply without parsing; entries stays null, so getEntries returns null for this
     * instance.
     */
    public PinnedChatGetEntryListRes(short resultCode)
    {
        this.resultCode = resultCode;
    }

    public List<ChatEntry> getEntries()
    {
        return entries;
    }

    public short getResultCode()
    {
        return resultCode;
    }

    @Override
    public void process(CommServerChannel channel)
    {
        // Hands this object to the future stored under the matching request's packet id and
        // removes that future from the channel's map.
        channel.removeFutureFromMap(packetId).complete(this);
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        return null;
    }
}
