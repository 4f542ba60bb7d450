package com.prisatra.aldiov2engine.chat;

/**
 * One chat history entry as read from the comm server (ENTRY in ChatGetEntryByIdRes and the chat
 * notifies). The pinned fields are set only for pinned entries.
 */
public class ChatEntry {

    /** Kind of entry; the byte value goes on the wire. */
    public enum DataType {
        Voice((byte) 1), ChatText((byte) 2), OnloadData((byte) 3), OffloadData((byte) 4), Transcribe((byte) 5);

        private final byte value;

        DataType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static DataType getEnum(byte value) {
            for (DataType v : values()) {
                if (v.value == value) return v;
            }
            return null;
        }
    }

    public long id;
    public int userTenantId;
    public int userId;
    public String displayName;
    public short languageIndex;
    /** 1 when data is the original text, otherwise a translation. */
    public int original;
    public long startTime;
    public int duration;
    public DataType dataType;
    public String data;
    public int isReady;
    public int hidden;
    public int pinnedTenantId;
    public int pinnedUserId;
    public long pinnedTime;
}
